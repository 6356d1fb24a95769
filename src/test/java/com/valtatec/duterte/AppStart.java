/*
 * Runs under Robolectric with native graphics so the final screen can be drawn to a real bitmap.
 * The test follows the app's own navigation. After each idle period it takes the next
 * started-activity intent, builds that activity from the intent, and repeats. It stops after ten
 * hops or when nothing new was started.
 */
package com.valtatec.duterte;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtatec.duterte.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import servers.StandInServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts SplashActivity the way the Android host does (creates it, runs
 * its lifecycle and the main looper, and starts each activity the app asks for), with the stand-in
 * servers up, then prints the screen it reached with its visible texts and saves it as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServers.start();
		// The finally block stops StandInServers whether the run ends normally or throws.
		try {
			// Runs before any activity is built, so every network lookup in the run sees the named
			// types.
			nameNetworks();
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
			for (int step = 0; step < 10; step++) {
				// Advances the main looper by five seconds, so delayed posts due in that window
				// run before checking for a new start.
				ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				// An intent with no component, such as an implicit one, also ends the walk.
				if (next == null || next.getComponent() == null) {
					break;
				}
				// Only an activity that finished itself is torn down. One that did not finish is
				// left alive, as the host would keep it.
				if (screen.get().isFinishing()) {
					screen.pause().stop().destroy();
				}
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(type, next).setup();
			}
			ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
			Activity activity = screen.get();
			View root = activity.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collectTexts(root, texts);
			System.out.println("Screen reached: " + activity.getClass().getSimpleName() + texts);
			// createBitmap rejects a zero width or height, so a root that was never laid out still
			// gets a one-pixel bitmap.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture saved: " + png.getAbsolutePath());
		} finally {
			StandInServers.stop();
		}
	}

	/** Names the host's networks as a device does (Robolectric's default ones have no type name). */
	public static void nameNetworks() {
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			// Reflection writes the private mTypeName field: TYPE_WIFI gets "WIFI", and every
			// other type gets "MOBILE".
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	/**
	 * Depth-first walk that skips any subtree whose root is not VISIBLE. It appends each non-empty
	 * TextView text on its own indented line, so buttons, which are TextViews, are listed too.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
