/*
 * Shows a grid of apps built from three parallel arrays and turns taps into Play Store searches.
 * onCreate packs entry i of appname, pkname and logo into one map per cell and stores it in
 * productList. It then hands the list to ImageList, which fills each cell's icon and two text
 * views. Tapping a cell searches the store for that cell's package name, and the button searches
 * for a fixed term. The click handler reads productList by grid position, so the list order must
 * match the adapter order.
 */
package com.solleno.Perfectuninstall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppActivity extends Activity {
	/**
	 * One map per grid cell, keyed "appicon", "appname" and "pkname". It is filled once in
	 * onCreate and read again by the click listener.
	 */
	private List<Map<String,Object>> productList = new ArrayList<Map<String,Object>>();
	/**
	 * Parallel to pkname and logo: index i in each array describes the same app. The loop runs to
	 * pkname.length, so this array and logo need at least that many entries.
	 */
	private String [] appname ={
			"Task Manager Lite",
			"Task Manager Pro",
			"Good Night(Free)",
			"Good Night 2.0",
			"Advanced Lock",
			"Advanced Lock Full",
			"Just Level",	
			"Just PlumbBob",
			"2010 World Cup",
			"Just Compass"
	};
	private String [] pkname ={
			"com.solleno.Taskmanager.lite",
			"com.solleno.TaskManager.Pro",
			"org.goodnight",
			"com.solleno.goodnight",
			"com.solleno.advancedlock",
			"com.solleno.advancedlock_full",
			"com.gmobile.myBubble",	
			"com.gmobile.myPlumb",
			"com.solleno.worldcup",
			"com.solleno.compass"
	};
	/**
	 * Drawable ids, not names, so ImageList can pass them to setImageResource. Entries may repeat
	 * when two apps share an icon.
	 */
	private int [] logo = {
			R.drawable.tm,
			R.drawable.tmpro,
			R.drawable.gn,
			R.drawable.gn,
			R.drawable.al,
			R.drawable.al,
			R.drawable.jl,
			R.drawable.jp,
			R.drawable.wc,
			R.drawable.jc
	};
	 
	  /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below; otherwise they find nothing
        // and return null.
        setContentView(R.layout.gridview);
        setTitle("Products from us");
        GridView gv = (GridView) findViewById(R.id.gride);
        Button link = (Button) findViewById(R.id.link);
        	// For example, i = 2 yields a map holding the third drawable, the third name and the
        	// third package.
        	for(int i=0;i<pkname.length;i++){
        		Map<String,Object> tmp = new HashMap<String,Object>();
        		tmp.put("appicon", logo[i]);
        		tmp.put("appname", appname[i]);
        		tmp.put("pkname", pkname[i]);
        		productList.add(tmp);
        	}
        	// The from and to arrays pair up by position. ImageList relies on index 0 being the
        	// icon and on indexes 1 and 2 being the two texts.
        	ImageList il = new ImageList(this,productList,R.layout.appview,new String[]{"appicon","appname","pkname"},new int[]{R.id.appicon,R.id.appname,R.id.pkname});
        	gv.setAdapter(il);
        gv.setOnItemClickListener(click);
        // Unlike a cell tap, this search uses a fixed query rather than a single package.
        link.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri;
			        StringBuilder sb = new StringBuilder();  
			        sb.append("market://search?q=");
					sb.append("solleno");
					uri = Uri.parse(sb.toString());
					// If no installed app handles this market: URI, startActivity throws
					// ActivityNotFoundException.
					Intent it = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(it);
			}});
    }
    /**
     * Keeps its own references to the data and mappings so getView can set each view explicitly
     * after SimpleAdapter has inflated or recycled the cell.
     */
    private class ImageList extends SimpleAdapter{
    	private int [] mTo;
    	private String [] mFrom;
    	private List<Map<String,Object>> mData;
    	public ImageList(Context context,List<Map<String, Object>> data, int resource, String[] from, int[] to) {
    		super(context,data, resource, from, to);
    		mTo=to;
    		mFrom=from;
    		mData=data;
    	}
    	
    	public View getView(int position, View convertView,ViewGroup parent) {
    		
    		// The superclass inflates the cell or reuses convertView and applies its default
    		// binding first. The lines below then overwrite that binding.
    		View v = super.getView(position, convertView, parent);
    		ImageView img = (ImageView) v.findViewById(mTo[0]);
    		img.setPadding(10, 10, 10, 10);
    		// The cast requires "appicon" to hold an Integer. The text casts below likewise
    		// require String values, or a ClassCastException follows.
    		img.setImageResource((Integer) mData.get(position).get(mFrom[0]));    		
    		TextView appname = (TextView) v.findViewById(mTo[1]);
    		appname.setText((String)mData.get(position).get(mFrom[1]));     		
    		TextView pkname = (TextView) v.findViewById(mTo[2]);
    		pkname.setText((String)mData.get(position).get(mFrom[2]));
    		return v;
    	}
    }
    AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {  
        public void onItemClick(AdapterView<?> parent,View view,int position,long id){ 
			Uri uri;
	        StringBuilder sb = new StringBuilder();  
	        sb.append("market://search?q=pname:");
			// position matches the productList index because the adapter is built from productList
			// in the same order.
			sb.append(productList.get(position).get("pkname").toString());
			uri = Uri.parse(sb.toString());
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(it);
        }  
    };
}
