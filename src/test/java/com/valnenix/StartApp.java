package com.valnenix;

import android.app.Activity;
import android.view.View;

import com.valnenix.ebook.GuideActivity;
import com.valnenix.ebook.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README, start.sh): launches the app from LaunchActivity in Robolectric against the course server
 * stand-in, goes through the guide on a first run as a user would, and ends on the main screen; prints the texts
 * on screen and writes a screenshot to target/start-phone.png (or start-pad.png with -Dstart.screen=pad).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Any value but "pad", or none, gives the phone screen.
		boolean pad = "pad".equals(System.getProperty("start.screen"));
		AppRunner.screen(pad);
		Activity activity = AppRunner.launch();
		// The guide shows only on a first run; otherwise launch lands on the main screen at once.
		if (activity instanceof GuideActivity) {
			System.out.println("== 引导页 ==\n" + AppRunner.texts(activity.getWindow().getDecorView()));
			((android.widget.Gallery) activity.findViewById(R.id.gallery)).setSelection(2);
			// Lets the selection's layout settle before the click.
			AppRunner.idle(300);
			View next = activity.findViewById(R.id.ClickNext);
			next.performClick();
			activity = AppRunner.follow(activity, 5000);
		}
		// Gives the main screen time to load its content from the server before its texts are
		// read.
		AppRunner.idle(3000);
		System.out.println("== " + activity.getClass().getSimpleName() + " ==\n"
				+ AppRunner.texts(activity.getWindow().getDecorView()));
		// The screenshot has real pixels only because of the native graphics mode of this class.
		File shot = AppRunner.screenshot(activity, pad ? "start-pad" : "start-phone");
		System.out.println("screenshot: " + shot.getAbsolutePath());
	}
}
