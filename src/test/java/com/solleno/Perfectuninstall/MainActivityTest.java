/*
 * Drives MainActivity under Robolectric on the device DeviceStart.prepare() lays out before each
 * test, checking its three lists, tab frames, menus and context-menu actions. start() builds the
 * activity and drains the main looper so the lists have loaded. tab() and choose() click a tab or
 * a row's context-menu entry and drain the looper again. hostRemoves() plays the system's part of
 * an uninstall. Rows are compared as the "name | date line" text from DeviceStart.rowText, and
 * names() keeps only the part before the separator.
 */
package com.solleno.Perfectuninstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs, each run as the app joins them, on DeviceStart's device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * The app's own package: its apk is /data/app/ME.apk and its backup BACKUP_DIR/ME.apk.
	 */
	private static final String ME = "com.solleno.Perfectuninstall";
	private MainActivity app;
	private ListView lv;

	@Before
	public void setUp() throws Exception {
		// Each test starts with an empty backup folder and the three user apps plus one system app
		// installed.
		DeviceStart.prepare();
	}

	private void start() {
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs what the build posted to the main looper, so the list holds its loaded rows before
		// any test reads it.
		idle();
		lv = (ListView) app.findViewById(R.id.lv);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(DeviceStart.rowText(lv, i));
		return rows;
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (String row : rows())
			names.add(row.substring(0, row.indexOf(" | ")));
		return names;
	}

	private void tab(int button) {
		app.findViewById(button).performClick();
		idle();
	}

	/** Taps the row of that app, which opens its context menu, and chooses the entry. */
	private void choose(String name, int entry) {
		// Rows are found by label, so the position follows the list's current order and filter.
		int position = names().indexOf(name);
		assertTrue(name + " listed", position >= 0);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		// The entry id goes straight to onContextItemSelected; the tests pair them as 0 delete, 1
		// backup, 2 backup then delete, 3 backup all, 5 reinstall, 6 remove backup, 8 market
		// search, 9 remove record.
		app.onContextItemSelected(new RoboMenuItem(entry));
		idle();
	}

	/** The device's part of an uninstall: the package goes and the removal is broadcast. */
	private void hostRemoves(String pkg) {
		// The package leaves the package manager before the removal broadcast, so a reload on that
		// broadcast no longer finds it.
		shadowOf(app.getPackageManager()).removePackage(pkg);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		idle();
	}

	private Intent started() {
		// Pops the next started intent, or returns null when none was started.
		return shadowOf(app).getNextStartedActivity();
	}

	private int frame(int layout) {
		// The resource id the layout's background came from tells the selected tab's frame, bt_bk,
		// from the others, bt_bk0.
		return shadowOf(app.findViewById(layout).getBackground()).getCreatedFromResId();
	}

	private static File backupFile(String pkg) {
		return new File(DeviceStart.BACKUP_DIR, pkg + ".apk");
	}

	@Test
	public void startListsUserAppsAndBacksItselfUpOnce() {
		start();
		// The date line is the apk's lastModified as two-digit month and day.
		assertTrue(rows().contains("Notes | Installed at: " + new SimpleDateFormat("MM-dd")
				.format(new File("/data/app/com.example.notes.apk").lastModified())));
		assertTrue(names().containsAll(Arrays.asList("Notes", "Weather", "Chess")));
		assertFalse(names().contains("Settings"));
		assertTrue(backupFile(ME).isFile());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isBackup", false));
		tab(R.id.bk);
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).startsWith(app.getString(R.string.app_name) + " | Backup at: "));

		// The isBackup flag, not the file, decides the start-up backup, so a deleted file is not
		// recreated.
		backupFile(ME).delete();
		start();
		assertFalse("a second start backs up again", backupFile(ME).exists());
	}

	@Test
	public void firstStartWithoutOwnApkSaysBackupFailed() {
		// Without its own apk the first backup cannot copy, so it toasts and leaves isBackup
		// false.
		new File("/data/app/" + ME + ".apk").delete();
		start();
		assertEquals("Backup failed!", ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isBackup", false));
	}

	@Test
	public void helpMenuShowsHelpTextAndMoreAppsStartsAppActivity() {
		start();
		shadowOf(app).clickMenuItem(MainActivity.HELPITEM);
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// The help text is the first child of the dialog's custom view.
		TextView text = (TextView) ((ViewGroup) shadowOf(help).getView()).getChildAt(0);
		assertEquals(app.getString(R.string.tip2), text.getText().toString());

		shadowOf(app).clickMenuItem(MainActivity.MOREAPP);
		assertEquals(AppActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void tabsShowTheirListsAndFrames() throws Exception {
		// Two deleted-app records are written before start: one never backed up, and one for the
		// app itself, which start() backs up.
		DELDB del = new DELDB(RuntimeEnvironment.getApplication());
		del.open();
		del.insertTitle(new byte[] { 0 }, "com.example.old", "Old", 0);
		del.insertTitle(new byte[] { 0 }, ME, "Me", 0);
		del.close();
		start();
		tab(R.id.re);
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).startsWith("Old | Deleted at: "));
		// The tapped tab's frame becomes bt_bk and the previously selected one returns to bt_bk0.
		assertEquals(R.drawable.bt_bk, frame(R.id.ll3));
		assertEquals(R.drawable.bt_bk0, frame(R.id.ll1));
		tab(R.id.re);
		assertEquals("a record with a backup stays hidden", 1, rows().size());

		tab(R.id.bk);
		assertEquals(R.drawable.bt_bk, frame(R.id.ll2));
		assertEquals(R.drawable.bt_bk0, frame(R.id.ll3));
		// Focus on the un button selects its tab just as a click does.
		app.findViewById(R.id.un).getOnFocusChangeListener().onFocusChange(app.findViewById(R.id.un), true);
		assertEquals(R.drawable.bt_bk, frame(R.id.ll1));
		assertEquals(R.drawable.bt_bk0, frame(R.id.ll2));

		// Installed after start, Maps shows only because tapping un reloads; its styled label
		// reads as plain Maps once toString drops the spans.
		DeviceStart.install("com.example.maps", Html.fromHtml("<b>Maps</b>"), 0, Color.CYAN);
		tab(R.id.un);
		assertTrue(names().contains("Maps"));
		assertEquals(R.drawable.bt_bk, frame(R.id.ll1));
	}

	@Test
	public void deleteRemovesRowAndKeepsARetrieveRecord() {
		start();
		choose("Notes", 0);
		Intent delete = started();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.notes", delete.getDataString());
		// The row goes, and a retrieve record appears, only after the removal broadcast.
		hostRemoves("com.example.notes");
		assertFalse(names().contains("Notes"));
		tab(R.id.re);
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).startsWith("Notes | Deleted at: "));

		tab(R.id.un);
		choose(app.getString(R.string.app_name), 0);
		// Delete on the app's own row starts no intent.
		assertNull("the app deletes itself", started());
	}

	@Test
	public void deleteActsOnlyOnTheRemovalOfItsOwnApp() {
		start();
		choose("Notes", 0);
		// Another package's removal while Notes' delete is pending is ignored, as when the user
		// cancels.
		hostRemoves("com.example.weather");
		assertTrue("the user cancelled", names().contains("Notes"));
		choose("Notes", 0);
		hostRemoves("com.example.notes");
		// After the removal the app's own row comes first, then Weather before Chess.
		assertEquals(Arrays.asList(app.getString(R.string.app_name), "Weather", "Chess"), names());
		tab(R.id.re);
		assertEquals(Arrays.asList("Notes"), names());
	}

	/**
	 * Each app has a one-colour icon, so the centre pixel identifies it, e.g. BLUE for Weather.
	 */
	private int iconPixel(int position) {
		ImageView icon = (ImageView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.appicon);
		Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void backupCopiesApkAndListsItOnceWithItsIcon() {
		start();
		choose("Weather", 1);
		assertTrue(backupFile("com.example.weather").isFile());
		tab(R.id.bk);
		int weather = names().indexOf("Weather");
		assertTrue(rows().get(weather).contains("Backup at: "));
		assertEquals("its own icon", Color.BLUE, iconPixel(weather));
		tab(R.id.un);
		// A second backup of Weather leaves two rows, its own and the app's, so the record is
		// replaced rather than added.
		choose("Weather", 1);
		tab(R.id.bk);
		assertEquals("a second backup updates the record", 2, rows().size());

		// Without Chess's apk the copy fails: a toast and no backup row.
		new File("/data/app/com.example.chess.apk").delete();
		tab(R.id.un);
		choose("Chess", 1);
		assertEquals("Backup failed!", ShadowToast.getTextOfLatestToast());
		tab(R.id.bk);
		assertFalse(names().contains("Chess"));
	}

	@Test
	public void backupAndDeleteKeepsTheBackupNotARetrieveRecord() {
		start();
		// The backup file exists before the delete intent is started.
		choose("Chess", 2);
		assertTrue(backupFile("com.example.chess").isFile());
		assertEquals(Intent.ACTION_DELETE, started().getAction());
		hostRemoves("com.example.chess");
		assertFalse(names().contains("Chess"));
		tab(R.id.bk);
		assertTrue(names().contains("Chess"));
		tab(R.id.re);
		// With a backup kept, the removal adds no retrieve record.
		assertEquals(0, rows().size());
	}

	@Test
	public void backupAllReplacesTheBackups() throws Exception {
		start();
		// After backup all the folder holds only the four apks, the app's own and three user apps,
		// so the stray file is gone.
		new File(DeviceStart.BACKUP_DIR, "stale.apk").createNewFile();
		choose("Notes", 3);
		assertEquals("Complete!", ShadowToast.getTextOfLatestToast());
		assertEquals(4, new File(DeviceStart.BACKUP_DIR).list().length);
		tab(R.id.bk);
		assertEquals(4, rows().size());
	}

	@Test
	public void backupAllNamesTheAppsItCouldNotCopy() {
		start();
		new File("/data/app/com.example.chess.apk").delete();
		choose("Notes", 3);
		// The failure toast lists each uncopied app's label on its own line.
		assertEquals("Some Apps Backup File:\nChess\n", ShadowToast.getTextOfLatestToast());
		tab(R.id.bk);
		// The app's own, Notes and Weather.
		assertEquals(3, rows().size());
		assertFalse(names().contains("Chess"));
	}

	@Test
	public void reinstallOpensTheBackupInTheInstaller() {
		start();
		tab(R.id.bk);
		choose(app.getString(R.string.app_name), 5);
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer gets the backup file as a file URI with the apk MIME type.
		assertEquals("file:///sdcard/BackupDria/" + ME + ".apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void removeBackupItemDropsFileAndRowButNotOwnBackup() {
		start();
		choose("Weather", 1);
		tab(R.id.bk);
		choose("Weather", 6);
		assertFalse(backupFile("com.example.weather").exists());
		assertFalse(names().contains("Weather"));
		// Removing the app's own backup leaves its file, and the reload below still shows its row.
		choose(app.getString(R.string.app_name), 6);
		assertTrue(backupFile(ME).isFile());
		tab(R.id.bk);
		assertEquals(1, rows().size());
	}

	@Test
	public void retrieveSearchesTheMarketAndRemoveItemDropsTheRecord() {
		start();
		choose("Notes", 0);
		hostRemoves("com.example.notes");
		choose("Weather", 0);
		hostRemoves("com.example.weather");
		tab(R.id.re);
		choose("Weather", 8);
		assertEquals("market://search?q=pname:com.example.weather", started().getDataString());
		choose("Weather", 9);
		assertEquals(1, rows().size());
		// Reloading shows the removal of Weather's record was stored, not only dropped from the
		// list.
		tab(R.id.re);
		assertEquals("Notes", names().get(0));
		assertEquals(1, rows().size());
	}

	@Test
	public void reinstalledAppLeavesTheRetrieveList() throws Exception {
		start();
		choose("Notes", 0);
		hostRemoves("com.example.notes");
		// Reinstalling Notes and reloading the un tab clears its retrieve record.
		DeviceStart.install("com.example.notes", "Notes", 0, Color.RED);
		tab(R.id.un);
		assertTrue(names().contains("Notes"));
		tab(R.id.re);
		assertEquals(0, rows().size());
	}
}
