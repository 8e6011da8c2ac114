package com.solleno.Perfectuninstall;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int al=0x7f020000;
        public static final int appinst=0x7f020001;
        public static final int backup=0x7f020002;
        public static final int backupapp=0x7f020003;
        public static final int bk=0x7f020004;
        public static final int bk2=0x7f020005;
        public static final int black=0x7f020020;
        public static final int blue=0x7f020026;
        public static final int bt_bk=0x7f020006;
        public static final int bt_bk0=0x7f020007;
        public static final int darkgray=0x7f02001f;
        public static final int gn=0x7f020008;
        public static final int gray=0x7f020027;
        public static final int green=0x7f020022;
        public static final int h_cut=0x7f020009;
        public static final int help=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int jc=0x7f02000c;
        public static final int jl=0x7f02000d;
        public static final int jp=0x7f02000e;
        public static final int lightgray=0x7f020023;
        public static final int nothing=0x7f02000f;
        public static final int red=0x7f020010;
        public static final int red0=0x7f020011;
        public static final int red1=0x7f020012;
        public static final int redd=0x7f020021;
        public static final int retrieve=0x7f020013;
        public static final int selector=0x7f020014;
        public static final int selector1=0x7f020015;
        public static final int shadow=0x7f020016;
        public static final int tag=0x7f020017;
        public static final int tag2=0x7f020018;
        public static final int tm=0x7f020019;
        public static final int tmpro=0x7f02001a;
        public static final int top=0x7f02001b;
        public static final int uninstall=0x7f02001c;
        public static final int v_cut=0x7f02001d;
        public static final int wc=0x7f02001e;
        public static final int white=0x7f020024;
        public static final int yellow=0x7f020025;
    }
    public static final class id {
        public static final int FrameLayout01=0x7f050027;
        public static final int ImageView01=0x7f05000c;
        public static final int ImageView02=0x7f05000f;
        public static final int LinearLayout01=0x7f050007;
        public static final int LinearLayout02=0x7f050009;
        public static final int LinearLayout03=0x7f050017;
        public static final int LinearLayout04=0x7f050019;
        public static final int LinearLayout06=0x7f05001c;
        public static final int LinearLayout07=0x7f05001e;
        public static final int LinearLayout09=0x7f050021;
        public static final int LinearLayout10=0x7f050023;
        public static final int LinearLayout12=0x7f050026;
        public static final int LinearLayout13=0x7f050029;
        public static final int LinearLayout14=0x7f05002b;
        public static final int LinearLayout15=0x7f050028;
        public static final int RelativeLayout01=0x7f050016;
        public static final int ScrollView01=0x7f050008;
        public static final int TextView01=0x7f050001;
        public static final int TextView02=0x7f050003;
        public static final int TextView03=0x7f05000a;
        public static final int TextView04=0x7f05000b;
        public static final int TextView05=0x7f05000d;
        public static final int TextView07=0x7f05000e;
        public static final int TextView08=0x7f050010;
        public static final int TextView09=0x7f050011;
        public static final int TextView10=0x7f050012;
        public static final int appdetail=0x7f050014;
        public static final int appicon=0x7f050000;
        public static final int appname=0x7f050002;
        public static final int backup=0x7f05001d;
        public static final int bk=0x7f050020;
        public static final int gride=0x7f050005;
        public static final int link=0x7f050006;
        public static final int ll1=0x7f05001a;
        public static final int ll2=0x7f05001f;
        public static final int ll3=0x7f050024;
        public static final int lv=0x7f05002c;
        public static final int pkname=0x7f050004;
        public static final int re=0x7f050025;
        public static final int retrive=0x7f050022;
        public static final int size=0x7f050015;
        public static final int taskname=0x7f050013;
        public static final int tip=0x7f05002a;
        public static final int un=0x7f05001b;
        public static final int unistall=0x7f050018;
    }
    public static final class layout {
        public static final int appview=0x7f030000;
        public static final int gridview=0x7f030001;
        public static final int hlistview=0x7f030002;
        public static final int list_icon1=0x7f030003;
        public static final int list_items1=0x7f030004;
        public static final int main=0x7f030005;
    }
    public static final class string {
        public static final int CreateError=0x7f040003;
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
        public static final int menu1=0x7f040006;
        public static final int menu2=0x7f040007;
        public static final int pkName=0x7f040002;
        public static final int tip1=0x7f040004;
        public static final int tip2=0x7f040005;
        public static final int title=0x7f040008;
    }
}
