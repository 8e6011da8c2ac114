/*
 * Manages app backups, uninstalls and the records behind them for one selected list entry. Backing
 * up copies an app's apk from /data/app into the backup folder and stores its icon, package, name
 * and time in BKDB. Uninstalling opens the system uninstall screen, and the DelFinish receiver
 * then drops the list entry and writes a BKDB or DELDB record once the package is removed. The
 * list-building methods turn BKDB rows, DELDB rows or installed user apps into maps keyed icon,
 * name, pkName and sizeAndDate for the adapter. Icons pass through the shared static baos buffer,
 * so every Bitmap2Bytes call is followed by baos.reset().
 */
package com.solleno.Perfectuninstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionFuntion {

	private Context cx;
	private IconsAdapter adapter;
	/**
	 * Rows shown by the adapter; itemsele indexes into it, and every removal here is followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> listLoaded = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> appList = new ArrayList<Map<String, Object>>();

	private BKDB bkdb;
	private DELDB deldb;

	/**
	 * Shared PNG buffer for Bitmap2Bytes. It accumulates across calls, so callers reset it after
	 * using the bytes, or the next icon would carry the previous one's bytes in front.
	 */
	static ByteArrayOutputStream baos = new ByteArrayOutputStream();

	/**
	 * Counts the system apps skipped by getInstalledMap; nothing here resets it, so repeated calls
	 * keep adding to it.
	 */
	public int sysApp = 0;
	private int itemsele;
	/**
	 * Snapshot of the entry being uninstalled, saved only when DelFinish must insert a record for
	 * it after removal.
	 */
	private Map<String, Object> Item = new HashMap<String, Object>();

	private SharedPreferences.Editor editor;
	private String me;
	private final static String PATH = "/sdcard/BackupDria";

	/**
	 * Flags read by DelFinish: delbackup sets noBackupRecord when BKDB had no row for the package,
	 * and uninstall sets noRecord when neither table had one.
	 */
	private boolean noBackupRecord = false;
	private boolean noRecord = false;
	private String delPkname;

	/**
	 * Month-day stamps, e.g. March 5 formats as 03-05.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");

	public OptionFuntion(Context context, IconsAdapter iconsadapter,
			List<Map<String, Object>> list, int item) {
		cx = context;
		bkdb = new BKDB(cx);
		deldb = new DELDB(cx);
		adapter = iconsadapter;
		listLoaded = list;
		itemsele = item;
		editor = PreferenceManager.getDefaultSharedPreferences(cx).edit();
		// Own package name, used to refuse uninstalling this app and removing its own backup.
		me = (String) cx.getText(R.string.pkName);
	}

	/**
	 * Backs up this app's own apk with its launcher icon and sets isBackup in the preferences;
	 * unlike backup, it inserts a row without checking for an existing one.
	 */
	public void saveMe() {
		String appName = cx.getText(R.string.app_name).toString();
		boolean noerror = copyFile(me);
		if (noerror) {
			Drawable dr = cx.getResources().getDrawable(R.drawable.icon);
			byte[] icon = Bitmap2Bytes(drawableToBitmap(dr));
			bkdb.open();
			bkdb.insertTitle(icon, me, appName, System.currentTimeMillis());
			baos.reset();
			bkdb.close();
			editor.putBoolean("isBackup", true);
			editor.commit();
		} else {
			Toast.makeText(cx, "Backup failed!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Clears the backup folder and the BKDB table, then copies every listed app. Returns the names
	 * of apps whose copy failed, one per line, or an empty string when all succeed.
	 */
	public String backall() {
		// Only files are removed; the folders stay, so copyFile can still write into PATH.
		deleteAllFile(PATH);
		StringBuilder sb = new StringBuilder("");
		Map<String, Object> tmpItem;
		boolean noerror;
		int index = 0;
		int size = listLoaded.size();
		bkdb.open();
		bkdb.deleteAllTitle();
		while (index < size) {
			tmpItem = listLoaded.get(index);
			noerror = copyFile((String) tmpItem.get("pkName"));
			if (noerror) {
				bkdb.insertTitle(Bitmap2Bytes((Bitmap) tmpItem.get("icon")),
						(String) tmpItem.get("pkName"), (String) tmpItem
								.get("name"), System.currentTimeMillis());
				baos.reset();
			} else {
				sb.append(tmpItem.get("name")).append("\n");
			}
			index++;
		}
		bkdb.close();
		return sb.toString();
	}

	/**
	 * Backs up the selected app and upserts its BKDB row, matching package names
	 * case-insensitively, so repeated backups keep one row with a fresh time.
	 */
	public void backup() {
		Toast.makeText(cx, "processing......", Toast.LENGTH_SHORT).show();
		boolean isEx = false;
		saveData bksd = new saveData();
		Map<String, Object> tmpItem;
		Cursor cc;
		bkdb.open();
		tmpItem = listLoaded.get(itemsele);
		boolean noerror = copyFile((String) tmpItem.get("pkName"));
		if (noerror) {
			cc = bkdb.getAllTitles();
			if (cc.moveToFirst())
				do {
					bksd = bkdb.getData(cc);
					if (bksd.pkname.equalsIgnoreCase((String) tmpItem
							.get("pkName"))) {
						isEx = true;
						// Stopping here leaves bksd holding the matching row, whose id the update
						// uses.
						break;
					}
				} while (cc.moveToNext());
			cc.close();
			if (!isEx)
				bkdb.insertTitle(Bitmap2Bytes((Bitmap) tmpItem.get("icon")),
						(String) tmpItem.get("pkName"), (String) tmpItem
								.get("name"), System.currentTimeMillis());
			else
				bkdb.updateTitle(bksd.id,
						Bitmap2Bytes((Bitmap) tmpItem.get("icon")),
						(String) tmpItem.get("pkName"), (String) tmpItem
								.get("name"), System.currentTimeMillis());

			baos.reset();
			bkdb.close();
			Toast.makeText(cx, "Complete !", Toast.LENGTH_SHORT).show();
		} else {
			bkdb.close();
			Toast.makeText(cx, "Backup failed!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Backs up the selected app, then asks the system to uninstall it; this app itself is never
	 * handled. An existing BKDB row is updated at once, while a new row is deferred to DelFinish
	 * so it is written only if the removal actually happens.
	 */
	public void delbackup() {
		Map<String, Object> tmpItem = listLoaded.get(itemsele);
		String pkname = tmpItem.get("pkName").toString();
		if (!pkname.equalsIgnoreCase(me)) {
			StringBuilder pakName = new StringBuilder();
			delPkname = pkname;
			IntentFilter filter = new IntentFilter(
					Intent.ACTION_PACKAGE_DATA_CLEARED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			// Registered before the uninstall screen starts, so the removal broadcast is not
			// missed.
			cx.registerReceiver(DelFinish, filter);
			noBackupRecord = true;
			saveData bksd = new saveData();
			bkdb.open();
			boolean noerror = copyFile(pkname);
			if (noerror) {
				Cursor cc = bkdb.getAllTitles();

				if (cc.moveToFirst())
					do {
						bksd = bkdb.getData(cc);
						if (bksd.pkname.equalsIgnoreCase(pkname)) {
							noBackupRecord = false;
							break;
						}
					} while (cc.moveToNext());
				cc.close();
				if (!noBackupRecord) {
					bkdb.updateTitle(bksd.id,
							Bitmap2Bytes((Bitmap) tmpItem.get("icon")),
							pkname, (String) tmpItem.get("name"),
							System.currentTimeMillis());
				} else {
					Item = tmpItem;
				}
				baos.reset();
				pakName.append("package:").append(pkname);
				Uri packageURI = Uri.parse(pakName.toString());
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
						packageURI);
				cx.startActivity(uninstallIntent);
				bkdb.close();
			} else {
				// No uninstall is launched when the copy fails, so the receiver is released here.
				cx.unregisterReceiver(DelFinish);
				bkdb.close();
				Toast.makeText(cx, "Backup failed!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Uninstalls without a backup. noRecord ends true only when the package has no row in BKDB or
	 * DELDB; in that case DelFinish records it in DELDB after removal.
	 */
	public void uninstall() {
		Map<String, Object> tmpItem = listLoaded.get(itemsele);
		String pkname = tmpItem.get("pkName").toString();
		if (!pkname.equalsIgnoreCase(me)) {
			StringBuilder pakName = new StringBuilder();
			delPkname = pkname;
			IntentFilter filter = new IntentFilter(
					Intent.ACTION_PACKAGE_DATA_CLEARED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			cx.registerReceiver(DelFinish, filter);
			noRecord = true;
			saveData bksd;
			bkdb.open();
			Cursor c = bkdb.getAllTitles();
			if (c.moveToFirst())
				do {
					bksd = bkdb.getData(c);
					if (bksd.pkname.equalsIgnoreCase(pkname)) {
						noRecord = false;
						break;
					}
				} while (c.moveToNext());
			c.close();
			bkdb.close();
			if (noRecord) {
				saveData delsd;
				deldb.open();
				Cursor cc = deldb.getAllTitles();
				if (cc.moveToFirst())
					do {
						delsd = deldb.getData(cc);
						if (delsd.pkname.equalsIgnoreCase(pkname)) {
							noRecord = false;
							break;
						}
					} while (cc.moveToNext());
				cc.close();
			}
			if (noRecord) {
				Item = tmpItem;
			}
			pakName.append("package:").append(pkname);
			Uri packageURI = Uri.parse(pakName.toString());
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			cx.startActivity(uninstallIntent);
			deldb.close();
		}
	}

	/**
	 * Fills appList with every non-system installed app and returns how many were added; system
	 * apps are counted into sysApp instead. Any DELDB row for a package that is installed now is
	 * deleted. The date shown is the apk file's last-modified time.
	 */
	public int getInstalledMap() {
		int appsize = 0;
		Drawable dr;

		Map<String, Object> tempItem;
		long tmpDate = 0;
		saveData delsd;
		deldb.open();
		Cursor cc = deldb.getAllTitles();
		PackageManager p = cx.getPackageManager();
		List<ApplicationInfo> appInfoList = p
				.getInstalledApplications(PackageManager.GET_META_DATA);
		int size = appInfoList.size();
		for (int i = 0; i < size; i++) {
			ApplicationInfo temp = appInfoList.get(i);
			int res = temp.flags & ApplicationInfo.FLAG_SYSTEM;
			if (res != 0) {
				sysApp++;
			} else {
				dr = p.getApplicationIcon(temp);
				String appname = p.getApplicationLabel(temp).toString();

				tempItem = new HashMap<String, Object>();
				try {
					tmpDate = new File(temp.sourceDir).lastModified();
				} catch (Exception e) {
				}

				if (cc.moveToFirst())
					do {
						delsd = deldb.getData(cc);
						if (delsd.pkname.equalsIgnoreCase(temp.packageName)) {
							deldb.deleteTitle(delsd.id);
							break;
						}

					} while (cc.moveToNext());

				tempItem.put("icon", drawableToBitmap(dr));
				tempItem.put("name", appname);
				tempItem.put("pkName", temp.packageName);
				tempItem.put("sizeAndDate", "Installed at: "
						+ formatter.format(new Date(tmpDate)));
				appList.add(tempItem);
				appsize++;
			}
		}
		cc.close();
		deldb.close();
		return appsize;
	}

	/**
	 * Builds the removed-app list from DELDB after dropping every DELDB row whose package also has
	 * a BKDB row.
	 */
	public List<Map<String, Object>> delList() {
		Map<String, Object> tempItem;
		saveData sd, delsd;
		List<Map<String, Object>> delList = new ArrayList<Map<String, Object>>();

		// Package names joined with commas on both ends, e.g. backups a and b give ,a,b,;
		// searching for ,b, then matches b but not ab.
		StringBuilder sb = new StringBuilder(",");
		bkdb.open();
		saveData bksd;
		Cursor cc = bkdb.getAllTitles();
		cc.moveToFirst();
		for (int n = 0; n < cc.getCount(); n++) {
			cc.moveToPosition(n);
			bksd = bkdb.getData(cc);
			sb.append(bksd.pkname).append(",");
		}
		cc.close();
		String pknameArray = sb.toString();

		deldb.open();
		Cursor c = deldb.getAllTitles();
		c.moveToFirst();

		for (int m = 0; m < c.getCount(); m++) {
			c.moveToPosition(m);
			delsd = deldb.getData(c);
			// This match is case-sensitive, unlike the equalsIgnoreCase checks elsewhere.
			if (pknameArray.contains("," + delsd.pkname + ","))
				deldb.deleteTitle(delsd.id);
		}

		c.close();
		// Queried again so the rows deleted above no longer appear.
		c = deldb.getAllTitles();
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			tempItem = new HashMap<String, Object>();
			sd = deldb.getData(c);
			tempItem.put("icon", Bytes2Bitmap(sd.icon));
			tempItem.put("name", sd.appname);
			tempItem.put("pkName", sd.pkname);
			tempItem.put("sizeAndDate", "Deleted at: "
					+ formatter.format(new Date(sd.time)));

			delList.add(tempItem);
			baos.reset();
			if (!c.moveToNext())
				break;
		}
		c.close();

		bkdb.close();
		deldb.close();
		return delList;
	}

	/**
	 * Maps every BKDB row in cursor order for the backup list; removebkItem and reInstall look
	 * rows up by the same positions.
	 */
	public List<Map<String, Object>> backList() {
		Map<String, Object> tempItem;
		saveData sd;
		List<Map<String, Object>> backList = new ArrayList<Map<String, Object>>();
		bkdb.open();
		Cursor c = bkdb.getAllTitles();
		c.moveToPosition(0);
		for (int i = 0; i < c.getCount(); i++) {
			tempItem = new HashMap<String, Object>();
			sd = bkdb.getData(c);
			tempItem.put("icon", Bytes2Bitmap(sd.icon));
			tempItem.put("name", sd.appname);
			tempItem.put("pkName", sd.pkname);
			tempItem.put("sizeAndDate", "Backup at: "
					+ formatter.format(new Date(sd.time)));

			backList.add(tempItem);
			baos.reset();
			if (!c.moveToNext())
				break;
		}
		c.close();
		bkdb.close();
		return backList;
	}

	/**
	 * Opens the store search for the selected package name through a market URI.
	 */
	public void retrieve() {
		Uri uri = Uri.parse("market://search?q=pname:"
				+ listLoaded.get(itemsele).get("pkName").toString());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		cx.startActivity(it);
	}

	/**
	 * Deletes the DELDB row at the selected position along with its list entry; the list must be
	 * in the same order as the DELDB cursor.
	 */
	public void removeItem() {
		deldb.open();
		Cursor c = deldb.getAllTitles();
		c.moveToPosition(itemsele);
		saveData sd = deldb.getData(c);
		c.close();
		deldb.deleteTitle(sd.id);
		deldb.close();
		listLoaded.remove(itemsele);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Never removes this app's own backup. The apk is deleted first, and the list entry and BKDB
	 * row are dropped only if that succeeds or the file is already gone.
	 */
	public void removebkItem() {
		bkdb.open();
		Cursor c = bkdb.getAllTitles();
		c.moveToPosition(itemsele);
		saveData sd = bkdb.getData(c);
		c.close();
		if (sd.pkname.equalsIgnoreCase(me))
			bkdb.close();
		else {
			if (delFile(sd.pkname)) {
				listLoaded.remove(itemsele);
				adapter.notifyDataSetChanged();
				bkdb.deleteTitle(sd.id);
			}
			bkdb.close();
		}
	}

	/**
	 * Hands the backed-up apk of the selected BKDB row to the package installer.
	 */
	public void reInstall() {
		StringBuilder Path = new StringBuilder(PATH).append("/");

		bkdb.open();
		Cursor c = bkdb.getAllTitles();
		c.moveToPosition(itemsele);
		saveData sd = bkdb.getData(c);
		c.close();
		bkdb.close();
		Path.append(sd.pkname).append(".apk");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Path.toString())),
				"application/vnd.android.package-archive");
		cx.startActivity(intent);
	}

	/**
	 * Copies /data/app/<pkname>.apk to the backup folder as <pkname>.apk. Returns false on any
	 * IOException, such as a missing source, after closing whichever streams were opened.
	 */
	private boolean copyFile(String pkname) {
		StringBuilder fileFrom = new StringBuilder("/data/app/");
		StringBuilder fileTo = new StringBuilder(PATH).append("/");
		fileFrom.append(pkname).append(".apk");
		fileTo.append(pkname).append(".apk");

		FileInputStream fosfrom = null;
		FileOutputStream fosto = null;
		try {
			fosfrom = new FileInputStream(fileFrom.toString());
			fosto = new FileOutputStream(fileTo.toString());
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
			fosfrom.close();
			fosto.close();

			return true;
		} catch (IOException e) {
			try {
				if (fosfrom != null)
					fosfrom.close();
				if (fosto != null)
					fosto.close();
			} catch (IOException e1) {
			}
			return false;
		}
	}

	/**
	 * True when the backup apk was deleted or never existed.
	 */
	private boolean delFile(String pkname) {
		StringBuilder delPath = new StringBuilder(PATH + "/");
		delPath.append(pkname).append(".apk");
		File myDelFile = new File(delPath.toString());
		return myDelFile.delete() || !myDelFile.exists();
	}

	/**
	 * Ignores broadcasts for other packages, and also returns when the selected entry no longer
	 * matches, e.g. after the list changed. On a match it removes the entry, inserts the deferred
	 * DELDB and/or BKDB record from Item, and unregisters itself, so one registration serves one
	 * removal.
	 */
	public BroadcastReceiver DelFinish = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String pkname = intent.getData().getSchemeSpecificPart();
			if (!pkname.equals(delPkname) || itemsele >= listLoaded.size()
					|| !pkname.equals(listLoaded.get(itemsele).get("pkName")))
				return;
			listLoaded.remove(itemsele);
			adapter.notifyDataSetChanged();
			if (noRecord) {
				deldb.open();
				deldb.insertTitle(Bitmap2Bytes((Bitmap) Item.get("icon")),
						(String) Item.get("pkName"), (String) Item.get("name"),
						System.currentTimeMillis());
				deldb.close();
			}
			if (noBackupRecord) {
				bkdb.open();
				bkdb.insertTitle(Bitmap2Bytes((Bitmap) Item.get("icon")),
						(String) Item.get("pkName"), (String) Item.get("name"),
						System.currentTimeMillis());
				bkdb.close();
			}
			baos.reset();
			cx.unregisterReceiver(DelFinish);
		}
	};

	/**
	 * Recursively deletes every file under the path but leaves the directories in place; its
	 * caller does not use the result.
	 */
	private static boolean deleteAllFile(String folderFullPath) {
		File file = new File(folderFullPath);
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] fileList = file.listFiles();
				for (int i = 0; i < fileList.length; i++) {
					String filePath = fileList[i].getPath();
					deleteAllFile(filePath);
				}
			}
			if (file.isFile()) {
				file.delete();
			}
		}
		return false;
	}

	static Bitmap drawableToBitmap(Drawable drawable) {

		int width = drawable.getIntrinsicWidth(); // 取 drawable 的长宽
		int height = drawable.getIntrinsicHeight();

		// Translucent drawables need an alpha channel; opaque ones fit in 16-bit RGB_565.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565; // 取 drawable 的颜色格式

		// Width and height must be positive or createBitmap throws, so a drawable with no
		// intrinsic size fails here.
		Bitmap bitmap = Bitmap.createBitmap(width, height, config); // 建立对应 bitmap
		Canvas canvas = new Canvas(bitmap); // 建立对应 bitmap 的画布
		drawable.setBounds(0, 0, width, height);

		drawable.draw(canvas); // 把 drawable 内容画到画布中
		return bitmap;
	}

	static byte[] Bitmap2Bytes(Bitmap bm) {
		// Appends to baos without clearing it first.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Returns null for an empty array instead of decoding it.
	 */
	private Bitmap Bytes2Bitmap(byte[] b) {

		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {

			return null;
		}
	}

}
