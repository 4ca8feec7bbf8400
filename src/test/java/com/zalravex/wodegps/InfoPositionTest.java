package com.zalravex.wodegps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.zalravex.wodegps.util.Common;
import com.zalravex.wodegps.util.Const;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.MyGpsUrl;
import com.zalravex.wodegps.util.ToDoDB;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class InfoPositionTest extends AppTestBase {

	/**
	 * Start time that keys every stored row these tests count.
	 */
	private static final String BEGIN = "2024-03-01 08:00:00";

	private static String shown(Info info) {
		return ((TextView) info.findViewById(R.id.labelPosition)).getText().toString();
	}

	/**
	 * Same layout as the position label: longitude first, then latitude, in degrees from E6.
	 */
	private static String text(GeoPoint gp) {
		return "经度：" + gp.getLongitudeE6() / 1E6 + "\n纬度：" + gp.getLatitudeE6() / 1E6;
	}

	private static void record() {
		// Must run before openInfo so that Info starts recording on creation.
		Memory.flag = true;
		Memory.rootBeginTime = BEGIN;
	}

	/** Friend 1's position on the server, as user 2 sees it. */
	private static String reported() {
		return Common.processInternetGetXml(MyGpsUrl.getFriendLocation("13900000001", "1"), null, null);
	}

	private Cursor data() {
		return new ToDoDB(context).selectDataByPhoneIDAndRootBeginTime(PHONE, BEGIN);
	}

	/**
	 * Closes the cursor so repeated counts leave nothing open.
	 */
	private int rows() {
		Cursor cursor = data();
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	/** No fix shows the message; a tap after a fix shows it; updates follow. */
	@Test
	public void ownPositionShownRefreshedAndFollowed() {
		Info info = openInfo();
		// With no fix, the label asks for a tap to retry.
		assertEquals("无法获取当前的GPS信息\n请点击这里刷新GPS信息", shown(info));
		setFix(38.0, 114.5);
		info.findViewById(R.id.labelPosition).performClick();
		// The expected text is what Common.getGeoByLocation makes of the fix, not the raw 38.0 and
		// 114.5.
		assertEquals("经度：114.506\n纬度：38.0009", shown(info));
		// Later updates reach the label without a tap.
		moveTo(38.25, 114.75);
		assertEquals("经度：114.756\n纬度：38.2509", shown(info));
	}

	/** While recording the position is reported and stored under the track's start. */
	@Test
	public void recordingReportsAndStores() throws Exception {
		setFix(38.5, 114.25);
		record();
		openInfo();
		// Enough time for the timers' first runs; only one stored row is expected.
		settle(500);
		assertTrue(reported().contains("<latitude>38.5009</latitude>"));
		Cursor rows = data();
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		// Column 2 holds the latitude and column 3 the longitude, in degrees from the E6 position.
		assertEquals("38.5009", rows.getString(2));
		assertEquals("114.256", rows.getString(3));
		rows.close();
	}

	/** Nothing is reported or stored while not recording. */
	@Test
	public void nothingWhileNotRecording() throws Exception {
		setFix(38.5, 114.25);
		Memory.rootBeginTime = BEGIN;
		openInfo();
		settle(500);
		// The server holds no position for this user, so its reply carries no latitude.
		assertTrue(reported().contains("<string>0</string>"));
		assertEquals(0, rows());
	}

	/** GPSTime and SaveGPSTime (seconds) come from Config. */
	@Test
	public void intervalsFromConfig() throws Exception {
		// One-second intervals for both timers, stored before Info opens and reads them.
		storeConfig("GPSTime", "1");
		storeConfig("SaveGPSTime", "1");
		setFix(38.5, 114.25);
		record();
		openInfo();
		settle(1000);
		// The move comes between saves, so later rows and the next report carry the new latitude.
		moveTo(38.75, 114.25);
		settle(1500);
		assertTrue(rows() > 1);
		assertTrue(reported().contains("<latitude>38.7509</latitude>"));
	}

	/** Info stops GpsService; hide starts it only with isUseService and a recording. */
	@Test
	public void hideStartsServiceOnlyWhenRecording() {
		Const.isUseService = true;
		Info info = openInfo();
		// Opening Info with isUseService set sends a stop to GpsService.
		assertEquals(GpsService.class.getName(),
				shadowOf(info).getNextStoppedService().getComponent().getClassName());
		info.findViewById(R.id.btnHide).performClick();
		// When not recording, hide finishes Info but starts no service.
		assertNull(shadowOf(info).getNextStartedService());
		assertTrue(info.isFinishing());

		record();
		info = openInfo();
		// The fifth menu item, 隐藏, acts like btnHide.
		shadowOf(info).clickMenuItem(Menu.FIRST + 4);
		Intent intent = shadowOf(info).getNextStartedService();
		assertEquals(GpsService.class.getName(), intent.getComponent().getClassName());
		// The extras carry the values that GpsService.onStart copies back into Memory.
		assertEquals("start_service", intent.getAction());
		assertEquals(PHONE, intent.getStringExtra("phoneID"));
		assertTrue(intent.getBooleanExtra("flag", false));
		assertEquals(BEGIN, intent.getStringExtra("rootBeginTime"));
		assertTrue(info.isFinishing());

		// Without isUseService, hide never starts the service, even while recording.
		Const.isUseService = false;
		info = openInfo();
		info.findViewById(R.id.btnHide).performClick();
		assertNull(shadowOf(info).getNextStartedService());
		assertTrue(info.isFinishing());
	}

	/** The started GpsService keeps storing and reporting, follows moves, stops on destroy. */
	@Test
	public void serviceKeepsRecordingUntilDestroyed() throws Exception {
		Const.isUseService = true;
		setFix(38.5, 114.25);
		record();
		Info info = openInfo();
		info.findViewById(R.id.btnHide).performClick();
		Intent intent = shadowOf(info).getNextStartedService();
		// Removes Info's listener so the move below can reach Memory only through the service's
		// listener.
		locationManager().removeUpdates(info.mLocationListener);
		settle(300);
		// Rows that Info stored before the service took over.
		int before = rows();
		// Written after Info has read its intervals, so only the service uses one second.
		storeConfig("GPSTime", "1");
		storeConfig("SaveGPSTime", "1");
		ServiceController<GpsService> service =
				Robolectric.buildService(GpsService.class, intent).create().startCommand(0, 1);
		settle(1000);
		moveTo(38.75, 114.25);
		// 38.75 as converted by getGeoByLocation and written by the service's listener.
		assertEquals(38750900, Memory.currentGeoPoint.getLatitudeE6());
		settle(1500);
		assertTrue(rows() - before > 1);
		assertTrue(reported().contains("<latitude>38.7509</latitude>"));
		service.destroy();
		settle(300);
		// Count after destroy; an unchanged count 1.5 s later shows that the save timer stopped.
		int after = rows();
		settle(1500);
		assertEquals(after, rows());
	}

	/** The closed Info stops its timers and location updates. */
	@Test
	public void closedInfoStopsTimersAndUpdates() throws Exception {
		storeConfig("SaveGPSTime", "1");
		setFix(38.5, 114.25);
		record();
		Memory.phoneID = PHONE;
		ActivityController<Info> controller = Robolectric.buildActivity(Info.class).setup();
		Info info = controller.get();
		info.findViewById(R.id.btnHide).performClick();
		// btnHide only finishes; the controller drives the lifecycle on to onDestroy.
		controller.pause().stop().destroy();
		settle(300);
		int after = rows();
		settle(1500);
		assertEquals(after, rows());
		assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().contains(info.mLocationListener));
	}

	/** Exit clears the location state and kills the process (recorded by the shadow). */
	@Test
	public void exitClearsLocationAndKills() {
		setFix(38.5, 114.25);
		Info info = openInfo();
		// The fix at open set this flag.
		assertTrue(Memory.flagLocation);
		shadowOf(info).clickMenuItem(Menu.FIRST + 5);
		assertNull(Memory.currentGeoPoint);
		assertFalse(Memory.flagLocation);
		// ShadowProcess records the kill instead of ending the test run.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** The windows shown: the options panel is one of its own beside the activity's. */
	private static List<View> windows(Info info) {
		// Views added to the window manager; an open options panel counts as a second one.
		return ((ShadowWindowManagerImpl) Shadow.extract(info.getWindowManager())).getViews();
	}

	private static void press(View view, int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	/** A tap on a panel item: the item's action, then the panel closes. */
	private static void tapItem(Info info, int id) {
		// Runs the menu item as a panel tap would, which also closes the panel.
		info.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		idle();
		assertEquals(1, windows(info).size());
	}

	/**
	 * labelMenu opens the six-item menu; 设置 and 路径导航 open their screens; after an
	 * item or Back has closed it, the label and the MENU key open it again.
	 */
	@Test
	public void menuOpensFromLabelAndStartsScreens() {
		Info info = openInfo();
		View label = info.findViewById(R.id.labelMenu);
		label.performClick();
		assertEquals(2, windows(info).size());
		Menu menu = shadowOf(info).getOptionsMenu();
		String[] titles = { "任务列表", "好友列表", "路径导航", "设置", "隐藏", "退出" };
		assertEquals(titles.length, menu.size());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
		}
		tapItem(info, Menu.FIRST + 3);
		IntentForResult setting = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Setting.class.getName(), setting.intent.getComponent().getClassName());
		// Setting is started for a result with request code 100; the next line hands a result back
		// to Info.
		assertEquals(100, setting.requestCode);
		shadowOf(info).receiveResult(setting.intent, 100, new Intent());
		label.performClick();
		assertEquals(2, windows(info).size());
		tapItem(info, Menu.FIRST + 2);
		label.performClick();
		// Back on the panel's view closes it.
		press(windows(info).get(1), KeyEvent.KEYCODE_BACK);
		assertEquals(1, windows(info).size());
		label.performClick();
		assertEquals(2, windows(info).size());
		press(windows(info).get(1), KeyEvent.KEYCODE_BACK);
		// With the panel closed, MENU on the activity's window opens it again.
		press(info.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
		assertEquals(2, windows(info).size());
		// The earlier 路径导航 tap started GpsNavigation.
		follow(info, GpsNavigation.class);
	}

	/** Test mode seeds the fixed position and, with a fix, moves it; the label follows. */
	@Test
	public void testModeSeedsAndMovesPosition() throws Exception {
		Const.isTesting = true;
		openInfo();
		// Test mode sets these E6 values even though the device has no fix.
		assertEquals(38050186, Memory.currentGeoPoint.getLatitudeE6());
		assertEquals(114578739, Memory.currentGeoPoint.getLongitudeE6());
		setFix(30.0, 110.0);
		Info info = openInfo();
		settle(300);
		GeoPoint gp = Memory.currentGeoPoint;
		// With a fix, the seeded point moves a little, staying within 10000 E6 units (0.01
		// degrees) on each axis.
		assertTrue(Math.abs(gp.getLatitudeE6() - 38050186) < 10000);
		assertTrue(Math.abs(gp.getLongitudeE6() - 114578739) < 10000);
		assertEquals(text(gp), shown(info));
	}

	/** setBeginRoot stores flag and start time; beginProgram takes them back once. */
	@Test
	public void recordingStateTakenBackOnce() {
		Info info = openInfo();
		Memory.rootBeginTime = BEGIN;
		// Memory.flag is false here, yet after beginProgram it is true, so the saved state marks
		// recording as on; clearing rootBeginTime shows that beginProgram takes it from the save.
		info.setBeginRoot();
		Memory.rootBeginTime = "";
		info.beginProgram();
		assertTrue(Memory.flag);
		assertEquals(BEGIN, Memory.rootBeginTime);
		// A second call finds nothing saved and resets both values.
		info.beginProgram();
		assertFalse(Memory.flag);
		assertEquals("", Memory.rootBeginTime);
		Memory.rootBeginTime = "2024-03-02 09:00:00";
		// A new save is taken back once more.
		info.setBeginRoot();
		Memory.rootBeginTime = "";
		info.beginProgram();
		assertTrue(Memory.flag);
		assertEquals("2024-03-02 09:00:00", Memory.rootBeginTime);
	}
}
