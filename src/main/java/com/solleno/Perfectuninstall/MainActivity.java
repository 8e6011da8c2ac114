/*
 * Android screen that shows one of three lists in a single ListView (installed apps, backup copies
 * and removed-app records) and switches between them with three buttons. The field wich records
 * which list is shown, and select records the last tapped row. Tapping a row opens a context menu
 * built for the current list. onContextItemSelected then hands that list, its adapter and select
 * to an OptionFuntion operation. Installed apps load on a background task at start and reload when
 * the count changes. Backup-all runs on a second background task behind a progress dialog.
 */
package com.solleno.Perfectuninstall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
	/**
	 * Item ids shared by onCreateOptionsMenu and the switch in onOptionsItemSelected.
	 */
	public static final int HELPITEM = 1;
	public static final int MOREAPP = 2;

	private String title = "";

	private IconsAdapter appAdapter;
	private IconsAdapter backAdapter;
	private IconsAdapter delAdapter;

	private ImageButton unBT, bkBT, reBT;
	private TextView tv;
	private ListView lv;
	private LinearLayout ll1, ll2, ll3;

	/**
	 * Directory created by createFile at start, only when external storage is mounted.
	 */
	private static final String PATH = "/sdcard/BackupDria";

	/**
	 * Assigned from OptionFuntion.appList inside LoadAppsTask on the background thread; it has no
	 * value before the first load runs.
	 */
	private List<Map<String, Object>> appList;

	private CharSequence strDialogTitle = "Hold on!";
	private CharSequence strDialogBody = "Loading data now.....";

	/**
	 * delList and backList are replaced from of each time their button is clicked, so they reflect
	 * storage at that moment.
	 */
	private List<Map<String, Object>> delList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> backList = new ArrayList<Map<String, Object>>();

	private ProgressDialog myDialog = null;
	private OptionFuntion of;

	/**
	 * Mode of the list: 1 installed apps, 2 backups, 3 removed records; it picks the context menu
	 * entries and the list whose name titles the menu.
	 */
	private int wich = 1;
	private int appcount = 0;
	/**
	 * Copied from OptionFuntion.sysApp after loading and subtracted from the installed-package
	 * count when checking whether appList is stale.
	 */
	private int sysApp = 0;
	/**
	 * Row position of the last list tap, read by the context menu title and passed to every
	 * OptionFuntion built in onContextItemSelected.
	 */
	private int select = 0;
	private SharedPreferences SP;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MainActivity.HELPITEM, 0, R.string.menu1);
		menu.add(0, MainActivity.MOREAPP, 1, R.string.menu2);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MainActivity.HELPITEM:
			LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
			View setView = inflater.inflate(R.layout.hlistview, null);
			new AlertDialog.Builder(MainActivity.this)
					.setIcon(R.drawable.help).setView(setView).setTitle("Help!")
					.setNegativeButton("OK", null).create().show();
			break;
		case MainActivity.MOREAPP:
			Intent i = new Intent(this, AppActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, so this call must stay
		// above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SP = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.main);
		createFile();
		unBT = (ImageButton) findViewById(R.id.un);
		bkBT = (ImageButton) findViewById(R.id.bk);
		reBT = (ImageButton) findViewById(R.id.re);
		
		lv = (ListView) findViewById(R.id.lv);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		
		tv = (TextView) findViewById(R.id.tip);

		unBT.setOnClickListener(click);
		bkBT.setOnClickListener(click);
		reBT.setOnClickListener(click);
		unBT.setOnFocusChangeListener(imageChang);
		bkBT.setOnFocusChangeListener(imageChang);
		reBT.setOnFocusChangeListener(imageChang);
		
		ll1.setOnClickListener(click);
		ll2.setOnClickListener(click);
		ll3.setOnClickListener(click);
		
		tv.setText(R.string.tip1);
		lv.setSelector(R.drawable.selector);
		lv.setOnItemClickListener(listClick);
		
		lv.setOnCreateContextMenuListener(contextMenuListener);
		// Built with no adapter or list, so it serves only list queries and saveMe.
		of = new OptionFuntion(MainActivity.this, null, null, 0);
		new LoadAppsTask().execute((Void) null);
		// saveMe runs whenever the "isBackup" preference is absent or false; the default false
		// means a first launch always calls it.
		if(!SP.getBoolean("isBackup", false)) of.saveMe();
	}

	/**
	 * Item ids differ per mode (0–3, 5–6, 8–9), so onContextItemSelected can dispatch on the id
	 * alone without checking wich.
	 */
	final OnCreateContextMenuListener contextMenuListener = new OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			if (wich == 1) {
				title = appList.get(select).get("name").toString();
				menu.setHeaderTitle(title);
				menu.add(0, 0, 0, "Delete");
				menu.add(0, 1, 0, "Backup");
				menu.add(0, 2, 0, "Backup & Delete");
				menu.add(0, 3, 0, "Backup All");
			} else if (wich == 2) {
				title = backList.get(select).get("name").toString();
				menu.setHeaderTitle(title);
				menu.add(0, 5, 0, "Reinstall");
				menu.add(0, 6, 0, "Remove Item");
			} else if (wich == 3) {
				title = delList.get(select).get("name").toString();
				menu.setHeaderTitle(title);
				menu.add(0, 8, 0, "Retrive");
				menu.add(0, 9, 0, "Remove item");
			}
		}
	};

	final OnItemClickListener listClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// select is stored before the menu is shown so the header title and later action use
			// this row.
			select = position;
			parent.setOnCreateContextMenuListener(contextMenuListener);
			parent.showContextMenu();

		}
	};
	final OnFocusChangeListener imageChang = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// All three backgrounds are reset first so only the focused button's layout keeps the
			// highlight; losing focus leaves all three plain.
			if (hasFocus) {
				ll1.setBackgroundResource(R.drawable.bt_bk0);
				ll2.setBackgroundResource(R.drawable.bt_bk0);
				ll3.setBackgroundResource(R.drawable.bt_bk0);
				if(v==unBT) ll1.setBackgroundResource(R.drawable.bt_bk);
				if(v==bkBT) ll2.setBackgroundResource(R.drawable.bt_bk);
				if(v==reBT) ll3.setBackgroundResource(R.drawable.bt_bk);
			} else {
				ll1.setBackgroundResource(R.drawable.bt_bk0);
				ll2.setBackgroundResource(R.drawable.bt_bk0);
				ll3.setBackgroundResource(R.drawable.bt_bk0);
				if(v==unBT) ll1.setBackgroundResource(R.drawable.bt_bk0);
				if(v==bkBT) ll2.setBackgroundResource(R.drawable.bt_bk0);
				if(v==reBT) ll3.setBackgroundResource(R.drawable.bt_bk0);
			}
		}
	};
	final OnClickListener click = new OnClickListener() {
		public void onClick(View v) {
			// Each branch sets the mode, the selector drawable, a fresh list and adapter, then
			// highlights only its own layout.
			if (v == bkBT) {
				wich = 2;
				lv.setSelector(R.drawable.selector1);
				backList = of.backList();
				backAdapter = bindAd(backList);
				lv.setAdapter(backAdapter);
				ll2.setBackgroundResource(R.drawable.bt_bk);
				ll1.setBackgroundResource(R.drawable.bt_bk0);
				ll3.setBackgroundResource(R.drawable.bt_bk0);
			} else if (v == unBT) {
				wich = 1;
				lv.setSelector(R.drawable.selector);
				List<ApplicationInfo> appInfoList = getPackageManager().getInstalledApplications(
						PackageManager.GET_META_DATA);
				// Example: if getInstalledApplications returns 120 entries and sysApp is 40, size
				// is 80. An appList of 80 rows is rebound as is, while 79 rows (say, after an
				// uninstall) starts a full reload.
				int size = appInfoList.size() - sysApp;
				appcount = appList.size();
				if (size != appcount) {

					new LoadAppsTask().execute((Void) null);
				} else {
					appAdapter = bindAd(appList);
					lv.setAdapter(appAdapter);
				}
				ll1.setBackgroundResource(R.drawable.bt_bk);
				ll2.setBackgroundResource(R.drawable.bt_bk0);
				ll3.setBackgroundResource(R.drawable.bt_bk0);
			} else if (v == reBT) {
				wich = 3;
				lv.setSelector(R.drawable.selector1);
				delList = of.delList();
				delAdapter = bindAd(delList);
				lv.setAdapter(delAdapter);
				ll3.setBackgroundResource(R.drawable.bt_bk);
				ll2.setBackgroundResource(R.drawable.bt_bk0);
				ll1.setBackgroundResource(R.drawable.bt_bk0);
			}
		}
	};

	class LoadAppsTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
		
		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			// A separate OptionFuntion does the scan, and its results are copied to the activity
			// fields; the returned null is unused, since onPostExecute reads appList directly.
			OptionFuntion OF = new OptionFuntion(MainActivity.this, null, null,
					0);
			appcount = OF.getInstalledMap();
			appList = OF.appList;
			sysApp = OF.sysApp;
			return null;
		}

		protected void onPreExecute() {
			// Indeterminate dialog shown on the UI thread before doInBackground starts and
			// cancelled in onPostExecute.
			myDialog = ProgressDialog.show(MainActivity.this, strDialogTitle, strDialogBody,
					true);
		}

		protected void onPostExecute(List<Map<String, Object>> result) {
			myDialog.cancel();
			appAdapter = bindAd(appList);
			lv.setAdapter(appAdapter);
		}

	}
	class BackupAllTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Field initializers run when the task is constructed, so the appAdapter, appList and select
		 * in use at that click are the ones captured.
		 */
		OptionFuntion backall = new OptionFuntion(MainActivity.this,appAdapter, appList, select);
		String tip = "Some Apps Backup File:\n";
		String  failedNames = "";
		@Override
		protected Integer doInBackground(Void... arg0) {
			// An empty string from backall counts as full success; any other text is appended to
			// tip and shown as a long toast.
			failedNames = backall.backall();
			return 0;
		}

		protected void onPreExecute() {
			myDialog = ProgressDialog.show(MainActivity.this, strDialogTitle, "Processing......",
					true);
		}

		protected void onPostExecute(Integer result) {
			myDialog.cancel();
			if(failedNames.equalsIgnoreCase("")){
				Toast.makeText(MainActivity.this, "Complete!", Toast.LENGTH_SHORT)
				.show();	
			}
			else{
				Toast.makeText(MainActivity.this,tip+failedNames, Toast.LENGTH_LONG)
				.show();	
			}
								
		}

	}
	private IconsAdapter bindAd(List<Map<String, Object>> appList1) {
		// Keys bind to view ids by position: icon to appicon, name to taskname, isSysApp to
		// appdetail, sizeAndDate to size.
		return new IconsAdapter(MainActivity.this, appList1,
				R.layout.list_icon1, new String[] { "icon", "name",
						"isSysApp", "sizeAndDate" }, new int[] {
						R.id.appicon, R.id.taskname, R.id.appdetail, R.id.size });
	}

	private void createFile() {
		try {
			// mkdir creates only the last path level; any exception ends in a short error toast
			// instead of stopping onCreate.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File path = new File(MainActivity.PATH);
				if (!path.exists()) {
					path.mkdir();
				}
			}
		} catch (Exception e) {						
			Toast.makeText(MainActivity.this, R.string.CreateError,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		// All three are built on every selection, each pairing one list with its adapter and the
		// current select, though only one is used per item id.
		final OptionFuntion of1 = new OptionFuntion(MainActivity.this, appAdapter, appList,
				select);
		final OptionFuntion of2 = new OptionFuntion(MainActivity.this, backAdapter, backList,
				select);
		final OptionFuntion of3 = new OptionFuntion(MainActivity.this, delAdapter, delList,
				select);
		switch (item.getItemId()) {
		case 0:
			of1.uninstall();
			break;
		case 1:
			of1.backup();
			break;
		case 2:
			of1.delbackup();
			break;
		case 3:
			// Backup-all runs on BackupAllTask so the long operation happens off the UI thread
			// behind a dialog.
			new BackupAllTask().execute((Void) null);
			break;
		case 5:
			of2.reInstall();
			break;
		case 6:
			of2.removebkItem();
			break;
		case 8:
			of3.retrieve();
			break;
		case 9:
			of3.removeItem();
			break;
		}
		// Returns true for every id, including ones with no case, so the event is always consumed
		// here.
		return true;
	}
}
