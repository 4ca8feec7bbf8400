/*
 * The tracking-server address is put into Const before launching, so the app reaches the local
 * server. The launcher activity is looked up from the package manager, so the class never names
 * it. After launch, a short wait followed by idling the main looper lets work started off the main
 * thread post its results before the screen is read. The texts are then printed by a recursive
 * walk that skips anything not visible.
 */
package com.zalravex.wodegps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalravex.wodegps.util.Const;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.TrackerServer;

/**
 * The start: does the host's part under Robolectric. It starts the tracking-server stand-in and
 * points the app at it, gives the device a SIM number and a last known position, launches the
 * manifest's MAIN/LAUNCHER activity, prints the texts on its screen and saves a screenshot to
 * target/start-screen.png. Run: mvn -B -q test -Dtest=Start (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TrackerServer server = TrackerServer.start();
		// This must happen before the activity is built, or its first requests would use the
		// default address.
		Const.serverAddress = server.address();
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setLine1Number("13800000000");
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(38.0502);
		location.setLongitude(114.5787);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

		// The launch intent comes from the manifest, and its component class is loaded by name and
		// checked to be an Activity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// The sleep lets background work finish; idle then runs whatever it posted to the main
		// thread, such as dialogs.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ") ==");
		printTexts(screen);
		// The bitmap matches the decor view's laid-out size; with GraphicsMode NATIVE, draw
		// renders real pixels instead of an empty image.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-screen.png");
		server.stop();
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Shows the text if there is any, else the hint in brackets, else nothing; for
			// example, an empty field with hint "name" prints "(name)".
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (!shown.isEmpty()) {
				System.out.println(view.getClass().getSimpleName() + ": " + shown);
			}
		}
		// Children are visited in index order, depth first, so the output follows the layout tree.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
