package com.valnenix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.ebook.LaunchActivity;
import com.valnenix.ebook.data.Data;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app in Robolectric the way Android would: from the launcher, following each activity it starts, with
 * the course server stand-in and mounted external storage. Tests and the start (StartApp) use it.
 */
public class AppRunner {
	/** The screen of a phone, or of a pad (smallest width 600 dp or more). */
	public static void screen(boolean pad) {
		// The pad qualifier's smallest width of 800 dp puts smallestScreenWidthDp at 600 or more,
		// which DetailTest uses to tell a pad run; set it before an activity is built, as built
		// activities keep their configuration.
		RuntimeEnvironment.setQualifiers(pad ? "sw800dp-w1280dp-h800dp-land-mdpi" : "w360dp-h640dp-port-xhdpi");
	}

	/** Starts LaunchActivity as the launcher does, and the screen it opens (the guide or the main screen). */
	public static Activity launch() throws Exception {
		// The server must be up before launch, since its start sets the ebook.server property that
		// Define reads.
		TestServer.start();
		// a new process: no shared state and no session cookie left from an earlier run
		Field data = Data.class.getDeclaredField("data");
		// Setting the static field data to null makes the next run build its shared state anew, as
		// a fresh process would.
		data.setAccessible(true);
		data.set(null, null);
		CookieHandler.setDefault(null);
		// Timers left by earlier runs would go on firing into the shared state reset above.
		stopTimers();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the user allows the phone-state permission the app asks for (device id)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
		// 20000 ms leaves room for LaunchActivity's own wait and its server calls; the result is
		// null when it starts nothing in that time.
		return follow(Robolectric.buildActivity(LaunchActivity.class, intent).setup().get(), 20000);
	}

	/** Cancels the timers of the screens of earlier runs, as a new process has none (Timer.cancel() on each). */
	private static void stopTimers() throws Exception {
		// This does by reflection what Timer.cancel() does, as the Timer objects of earlier
		// screens are out of reach.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().equals("java.util.TimerThread")) {
				Field queueField = t.getClass().getDeclaredField("queue");
				queueField.setAccessible(true);
				Object queue = queueField.get(t);
				// The flag is set and the queue cleared under the queue's lock, and notify wakes a
				// thread waiting on it, so its loop sees both and ends.
				synchronized (queue) {
					Field more = t.getClass().getDeclaredField("newTasksMayBeScheduled");
					more.setAccessible(true);
					more.setBoolean(t, false);
					Method clear = queue.getClass().getDeclaredMethod("clear");
					clear.setAccessible(true);
					clear.invoke(queue);
					queue.notify();
				}
			}
		}
	}

	/** Waits up to ms for the activity to start another one, and starts it; null when none was started. */
	public static Activity follow(final Activity from, long ms) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(ms, new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		if (started[0] == null) {
			return null;
		}
		// The started intent must name its class explicitly; an intent with no component fails
		// here.
		Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, started[0]);
		// setup() runs create, start and resume, as the system would after the start.
		return controller.setup().get();
	}

	/** Runs the main looper while background threads work, until the condition holds or ms have passed. */
	public static boolean waitFor(long ms, Callable<Boolean> condition) throws Exception {
		// The loop runs at least once, so ms of 0 or less still idles once and checks the
		// condition once.
		long end = System.currentTimeMillis() + ms;
		do {
			// Background threads hand results to the main looper; without idling, their callbacks
			// never run and the condition never changes.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			// The pause gives background threads time to work between passes.
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** Runs the main looper for ms while background threads work. */
	public static void idle(long ms) throws Exception {
		waitFor(ms, new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		});
	}

	/** The texts of the visible TextViews under root, one a line. */
	public static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden view's whole subtree is skipped, so texts lists only what the user could see.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Draws the activity's window, and the latest dialog showing over it, to target/<name>.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		return screenshot(activity, name, ShadowDialog.getLatestDialog());
	}

	/**
	 * Draws the activity's window, and the dialog over it when it shows, to target/<name>.png; a dialog window that
	 * Robolectric has not laid out yet is laid out first, four fifths of the screen wide.
	 */
	public static File screenshot(Activity activity, String name, Dialog dialog) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1 pixel each way, as a bitmap cannot be made with a zero size before the window
		// is laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			if (d.getWidth() == 0) {
				// For example, 1280 px wide gives a dialog 1024 px wide; its height follows from
				// its content.
				int w = bitmap.getWidth() * 4 / 5;
				d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				d.layout(0, 0, w, d.getMeasuredHeight());
			}
			// Half-transparent black over the activity, as the dimmed background behind a dialog.
			canvas.drawARGB(0x80, 0, 0, 0);
			// Centres the dialog, whose size may differ from the screen's.
			canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		// The target directory must already exist; the stream does not create it.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Draws a view on its own, such as a popup window's, to target/<name>.png; laid out screen-wide first if it is not yet. */
	public static File screenshot(View v, String name) throws Exception {
		if (v.getWidth() == 0) {
			// Screen-wide with an unspecified height, so the view takes the height its content
			// needs.
			v.measure(View.MeasureSpec.makeMeasureSpec(v.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
