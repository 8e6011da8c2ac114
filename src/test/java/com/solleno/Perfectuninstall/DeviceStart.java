/*
 * The app's start here, and the device stand-in that it and the tests share. Robolectric is the
 * Android device; prepare() lays it out as a phone would be: storage mounted, /sdcard made on this
 * machine (under Robolectric the app's fixed paths /sdcard/BackupDria and /data/app/<package>.apk
 * are this machine's own; the machines run as root), three user apps and one system app installed
 * in its package manager, each with a label, an icon and a small file at /data/app/<package>.apk,
 * and that file for the app's own package too. Left out of the default test run; start it with
 *   mvn -B test -Dtest=DeviceStart
 * It builds MainActivity through its lifecycle, lets the loading task finish, prints the text of
 * each list row and writes the screen to target/screen.png.
 */
package com.solleno.Perfectuninstall;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceStart {
	static final String BACKUP_DIR = "/sdcard/BackupDria";
	static final String[][] USER_APPS = { { "com.example.notes", "Notes" },
			{ "com.example.weather", "Weather" }, { "com.example.chess", "Chess" } };
	static final String SYSTEM_APP = "com.example.settings";

	/** Lays out the device; an old backup folder is cleared, so each run starts as a new phone. */
	static void prepare() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(BACKUP_DIR);
		if (dir.isDirectory())
			for (File f : dir.listFiles())
				f.delete();
		dir.delete();
		new File("/sdcard").mkdirs();
		new File("/data/app").mkdirs();
		writeApk(RuntimeEnvironment.getApplication().getPackageName());
		int[] colors = { Color.RED, Color.BLUE, Color.MAGENTA };
		for (int i = 0; i < USER_APPS.length; i++)
			install(USER_APPS[i][0], USER_APPS[i][1], 0, colors[i]);
		install(SYSTEM_APP, "Settings", ApplicationInfo.FLAG_SYSTEM, Color.GRAY);
		// The app's AsyncTasks run at once, so the lists are loaded when the activity is built.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	/** Installs an app with a label, a 48x48 icon of one colour and its apk at /data/app. */
	static void install(String pkg, CharSequence label, int flags, int color) throws IOException {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		ai.nonLocalizedLabel = label;
		ai.flags = flags;
		ai.sourceDir = writeApk(pkg).getPath();
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = ai;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(pi);
		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.eraseColor(color);
		pm.setApplicationIcon(pkg,
				new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon));
	}

	static File writeApk(String pkg) throws IOException {
		File apk = new File("/data/app/" + pkg + ".apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(("apk of " + pkg).getBytes("UTF-8"));
		out.close();
		return apk;
	}

	/** The text of a list row: its name and its date line. */
	static String rowText(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(R.id.taskname)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.size)).getText();
	}

	@Test
	public void start() throws Exception {
		prepare();
		MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) app.findViewById(R.id.lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			System.out.println(rowText(lv, i));
		View screen = app.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream png = new FileOutputStream("target/screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.println("Screen written to target/screen.png");
	}
}
