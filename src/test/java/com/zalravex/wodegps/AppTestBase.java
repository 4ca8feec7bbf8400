package com.zalravex.wodegps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.zalravex.wodegps.entity.ConfigEntity;
import com.zalravex.wodegps.util.Const;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.ToDoDB;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.TrackerServer;

/** The host's part for every test: the tracking-server stand-in, a clean Memory, device helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** User 1 of stubs/tracker-data.txt (password "secret"; friends 2 and 3; tasks 101-103). */
	protected static final String PHONE = "13800000000";

	protected TrackerServer server;
	protected Context context;
	private static final List<Info> infos = new ArrayList<Info>();

	@Before
	public void startHost() throws Exception {
		server = TrackerServer.start();
		Const.serverAddress = server.address();
		Const.isTesting = false;
		Const.isUseService = false;
		Memory.flag = false;
		Memory.list.clear();
		Memory.rootBeginTime = "";
		Memory.currentGeoPoint = null;
		Memory.flagLocation = false;
		Memory.phoneID = "";
		Memory.isNetWork = true;
		context = RuntimeEnvironment.getApplication();
	}

	/** Info stops its timers only when destroyed, which most tests never do: they are stopped here. */
	@After
	public void stopHost() throws Exception {
		Memory.flag = false;
		server.stop();
		for (Info info : infos) {
			for (String name : new String[] { "timerSendGps", "timerSaveGps", "testTimer" }) {
				Field field = Info.class.getDeclaredField(name);
				field.setAccessible(true);
				((Timer) field.get(info)).cancel();
			}
		}
		infos.clear();
	}

	protected void setSim(String number) {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setLine1Number(number);
	}

	protected LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	protected static Location location(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** The device's last known GPS position. */
	protected void setFix(double lat, double lon) {
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
				location(lat, lon));
	}

	/**
	 * A new position from the GPS provider, delivered to the registered listeners 3 s after the
	 * last one (the provider holds back updates closer than the 2 s the app asks for).
	 */
	protected void moveTo(double lat, double lon) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		shadowOf(locationManager()).simulateLocation(location(lat, lon));
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's background threads run for a while, then runs what they posted. */
	protected static void settle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		idle();
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The activity that `from` started, checked to be of class `expected`, and opened. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		if (activity instanceof Info) {
			infos.add((Info) activity);
		}
		return activity;
	}

	/** Info as Map opens it after a login of PHONE. */
	protected static Info openInfo() {
		Memory.phoneID = PHONE;
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		infos.add(info);
		return info;
	}

	protected void storeConfig(String type, String value) {
		ConfigEntity entity = new ConfigEntity();
		entity.setConfigType(type);
		entity.setConfigValue(value);
		entity.setPhoneID(PHONE);
		new ToDoDB(context).insertConfig(entity);
	}
}
