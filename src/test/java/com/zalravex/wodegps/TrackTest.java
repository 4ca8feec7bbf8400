/*
 * Robolectric tests of ShowMap, its track recording, and the history screens MyAllRoots and
 * GpsHistory. Positions come in through setFix and moveTo. Recording state is read both from
 * Memory (flag, rootBeginTime, list, currentGeoPoint) and from the Data rows stored under a phone
 * and begin time. In these tests a map shows one MyOverLay for the position, and the drawn track
 * adds further overlays, so overlay counts measure what was drawn. Memory and Const are static, so
 * one test's state can reach the next; the @After method puts back the hide time that one test
 * shortens.
 */
package com.zalravex.wodegps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.zalravex.wodegps.entity.DataEntity;
import com.zalravex.wodegps.util.Const;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.MyOverLay;
import com.zalravex.wodegps.util.ToDoDB;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TrackTest extends AppTestBase {

	/**
	 * mapButtonHideTime is static and mapButtonsShowOnTouchAndSwitchLayer sets it to 700, so it is
	 * set back to 3000 for later tests.
	 */
	@After
	public void restoreHideTime() {
		Const.mapButtonHideTime = 3000;
	}

	/**
	 * Reaches ShowMap the way a user does, through Info's show-map button, and then follows the
	 * started intent.
	 */
	private ShowMap openMap() {
		Info info = openInfo();
		info.findViewById(R.id.btnShowMap).performClick();
		return follow(info, ShowMap.class);
	}

	/**
	 * GeoPoint holds integer micro-degrees, so converting from doubles can be off by one; hence
	 * the tolerance of 1.
	 */
	private static void assertCentre(GeoPoint expected, MapView view) {
		assertEquals(expected.getLatitudeE6(), view.getMapCenter().getLatitudeE6(), 1);
		assertEquals(expected.getLongitudeE6(), view.getMapCenter().getLongitudeE6(), 1);
	}

	private Cursor rows(String rootBeginTime) {
		return new ToDoDB(context).selectDataByPhoneIDAndRootBeginTime(PHONE, rootBeginTime);
	}

	/**
	 * latLon is read in pairs, latitude into X and longitude into Y. Memory.rootBeginTime is set
	 * first, which is what groups these rows under that recording in the history tests.
	 */
	private void store(String phone, String rootBeginTime, String... latLon) {
		Memory.rootBeginTime = rootBeginTime;
		for (int i = 0; i < latLon.length; i += 2) {
			DataEntity e = new DataEntity();
			e.setPhoneId(phone);
			e.setX(latLon[i]);
			e.setY(latLon[i + 1]);
			e.setZ("0");
			new ToDoDB(context).insertData(e);
		}
	}

	/** The map centres on the position; start, moves and stop store and draw the track. */
	@Test
	public void recordTrackOnMap() {
		setFix(38.04, 114.51);
		ShowMap map = openMap();
		MapView view = map.findViewById(R.id.ShowMap_MapView);
		// Before recording there is only the position overlay.
		assertCentre(Memory.currentGeoPoint, view);
		assertEquals(1, view.getOverlays().size());
		assertTrue(view.getOverlays().get(0) instanceof MyOverLay);

		Button setPoint = map.findViewById(R.id.ShowMap_btnSetPoint);
		assertTrue(setPoint.isEnabled());
		// Starting stores one row at once, sets Memory.flag and changes the label to 结束记录轨迹, but
		// draws nothing yet.
		setPoint.performClick();
		String begin = Memory.rootBeginTime;
		assertTrue(Memory.flag);
		assertFalse(begin.isEmpty());
		assertEquals("结束记录轨迹", setPoint.getText().toString());
		assertEquals(1, rows(begin).getCount());
		assertEquals(1, view.getOverlays().size());

		// Each move re-centres the map and adds overlays, so the count only grows.
		moveTo(38.05, 114.52);
		assertCentre(Memory.currentGeoPoint, view);
		int drawn = view.getOverlays().size();
		assertTrue(drawn > 1);
		moveTo(38.06, 114.53);
		assertTrue(view.getOverlays().size() > drawn);
		drawn = view.getOverlays().size();

		// Stopping adds exactly one overlay and stores the second row, at the stop position. The
		// moves in between stored no row of their own: there are two rows, not four.
		setPoint.performClick();
		assertFalse(Memory.flag);
		assertEquals("开始记录轨迹", setPoint.getText().toString());
		assertEquals(drawn + 1, view.getOverlays().size());
		Cursor c = rows(begin);
		assertEquals(2, c.getCount());
		c.moveToLast();
		// Column 2 holds latitude and column 3 longitude, as decimal degrees; dividing E6 by 1e6
		// compares them.
		assertEquals(Memory.currentGeoPoint.getLatitudeE6() / 1e6, Double.parseDouble(c.getString(2)), 1e-6);
		assertEquals(Memory.currentGeoPoint.getLongitudeE6() / 1e6, Double.parseDouble(c.getString(3)), 1e-6);
	}

	/** Reopened during a second recording, the map replays only that one. */
	@Test
	public void reopenDuringSecondRecordingReplaysOnlyIt() {
		// The clicks are start, stop and start again, so a second recording is running when the
		// map closes.
		setFix(38.04, 114.51);
		ShowMap map = openMap();
		Button setPoint = map.findViewById(R.id.ShowMap_btnSetPoint);
		setPoint.performClick();
		moveTo(38.05, 114.52);
		setPoint.performClick();
		moveTo(38.06, 114.53);
		setPoint.performClick();
		map.findViewById(R.id.ShowMap_btnBack).performClick();
		MapView view = Robolectric.buildActivity(ShowMap.class).setup().get()
				.findViewById(R.id.ShowMap_MapView);
		// Only the running recording is replayed: its single start point is in Memory.list, and
		// the view shows the position overlay plus one overlay for it.
		assertEquals(1, Memory.list.size());
		assertEquals(2, view.getOverlays().size());
	}

	/** The closed map stops its location updates. */
	@Test
	public void closedMapStopsLocationUpdates() {
		setFix(38.04, 114.51);
		openInfo();
		ActivityController<ShowMap> controller = Robolectric.buildActivity(ShowMap.class).setup();
		ShowMap map = controller.get();
		// The listener is checked by identity: it is registered while the map is set up and must
		// be gone once Back and pause/stop/destroy have run.
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().contains(map.mLocationListener));
		map.findViewById(R.id.ShowMap_btnBack).performClick();
		controller.pause().stop().destroy();
		assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().contains(map.mLocationListener));
	}

	/** Recording cannot start without a fix. */
	@Test
	public void startDisabledWithoutFix() {
		// Without setFix there is no position, so even the position overlay is missing and
		// recording cannot start.
		ShowMap map = openMap();
		assertFalse(map.findViewById(R.id.ShowMap_btnSetPoint).isEnabled());
		assertTrue(map.<MapView>findViewById(R.id.ShowMap_MapView).getOverlays().isEmpty());
	}

	/** Buttons appear after a delay, hide again, come back on touch; street/satellite switch. */
	@Test
	public void mapButtonsShowOnTouchAndSwitchLayer() throws Exception {
		// With a 700 ms hide time, the timeline is: hidden at open, shown within 400 ms, hidden
		// again by 1300 ms, and shown within 400 ms of a touch.
		Const.mapButtonHideTime = 700;
		setFix(38.04, 114.51);
		ShowMap map = openMap();
		Button street = map.findViewById(R.id.ShowMap_btnStreet);
		assertEquals(View.INVISIBLE, street.getVisibility());
		settle(400);
		assertEquals(View.VISIBLE, street.getVisibility());
		settle(900);
		assertEquals(View.INVISIBLE, street.getVisibility());
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		settle(400);
		assertEquals(View.VISIBLE, street.getVisibility());

		MapView view = map.findViewById(R.id.ShowMap_MapView);
		// The button toggles the layer: the first click switches to satellite and relabels it
		// 街道视图, and the second switches back.
		street.performClick();
		assertTrue(view.isSatellite());
		assertFalse(view.isStreetView());
		assertEquals("街道视图", street.getText().toString());
		street.performClick();
		assertTrue(view.isStreetView());
		assertFalse(view.isSatellite());
	}

	/** Reopening the map while recording redraws the stored points. */
	@Test
	public void reopenWhileRecordingRedrawsTrack() throws Exception {
		setFix(38.04, 114.51);
		ShowMap map = openMap();
		map.findViewById(R.id.ShowMap_btnSetPoint).performClick();
		moveTo(38.05, 114.52);
		// Recording continues after the map closes; the reopened Info finds two points in
		// Memory.list and two stored rows.
		map.findViewById(R.id.ShowMap_btnBack).performClick();
		assertTrue(map.isFinishing());
		Info info = openInfo();
		settle(300);
		assertEquals(2, Memory.list.size());
		assertEquals(2, rows(Memory.rootBeginTime).getCount());
		info.findViewById(R.id.btnShowMap).performClick();
		map = follow(info, ShowMap.class);
		assertEquals("结束记录轨迹", map.<Button>findViewById(R.id.ShowMap_btnSetPoint).getText().toString());
		MapView view = map.findViewById(R.id.ShowMap_MapView);
		// The reopened map redraws the stored points: the position overlay plus one per point in
		// Memory.list.
		assertEquals(1 + Memory.list.size(), view.getOverlays().size());
		moveTo(38.06, 114.53);
		assertTrue(view.getOverlays().size() > 3);
	}

	/** History lists this phone's recordings newest first; a tap draws one; Back and Close. */
	@Test
	public void historyListsRecordingsAndDrawsTapped() {
		// Two recordings are stored for PHONE, one with three points and one with one point. The
		// third recording belongs to another number and must not be listed.
		store(PHONE, "2010-05-01 08-00-00", "38.01", "114.48", "38.05", "114.58", "38.03", "114.50");
		store(PHONE, "2010-05-02 09-00-00", "39.9", "116.4");
		store("13900000001", "2010-05-03 10-00-00", "38.04", "114.51");
		setFix(38.04, 114.51);
		ShowMap map = openMap();
		map.findViewById(R.id.ShowMap_btnHistory).performClick();
		assertTrue(map.isFinishing());
		MyAllRoots roots = follow(map, MyAllRoots.class);
		ListView list = roots.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Titles are the begin time followed by 开始的记录, listed newest first.
		assertEquals("2010-05-02 09-00-00开始的记录", ((Map<?, ?>) list.getAdapter().getItem(0)).get("ItemTitle"));
		assertEquals("2010-05-01 08-00-00开始的记录", ((Map<?, ?>) list.getAdapter().getItem(1)).get("ItemTitle"));

		// Item 1 is the older, three-point recording, and its begin time travels to GpsHistory as
		// the extra rootBeginTime.
		shadowOf(list).performItemClick(1);
		GpsHistory history = follow(roots, GpsHistory.class);
		assertEquals("2010-05-01 08-00-00", history.getIntent().getStringExtra("rootBeginTime"));
		MapView view = history.findViewById(R.id.gpsHistory_MapView);
		assertEquals(4, view.getOverlays().size());
		// The centre is the midpoint of the extremes, not the mean: latitudes 38.01 to 38.05 give
		// 38.03, and longitudes 114.48 to 114.58 give 114.53, whereas the mean longitude would be
		// about 114.52.
		assertCentre(new GeoPoint(38030000, 114530000), view);
		history.findViewById(R.id.gpsHistory_btnBack).performClick();
		assertTrue(history.isFinishing());
		roots.findViewById(R.id.myallroots_btnClose).performClick();
		assertTrue(roots.isFinishing());
	}

	/** A track recorded on the map is listed and drawn; Street switches the layer. */
	@Test
	public void historyOfRecordingMadeOnMap() {
		setFix(38.04, 114.51);
		ShowMap map = openMap();
		Button setPoint = map.findViewById(R.id.ShowMap_btnSetPoint);
		setPoint.performClick();
		GeoPoint start = Memory.currentGeoPoint;
		moveTo(38.06, 114.55);
		setPoint.performClick();
		GeoPoint end = Memory.currentGeoPoint;
		map.findViewById(R.id.ShowMap_btnHistory).performClick();
		MyAllRoots roots = follow(map, MyAllRoots.class);
		ListView list = roots.getListView();
		// Start and stop stored the recording's two rows; it is listed once, and its ItemValue is
		// the begin time.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Memory.rootBeginTime, ((Map<?, ?>) list.getAdapter().getItem(0)).get("ItemValue"));

		shadowOf(list).performItemClick(0);
		GpsHistory history = follow(roots, GpsHistory.class);
		MapView view = history.findViewById(R.id.gpsHistory_MapView);
		// Two points give three overlays, and the centre is the midpoint of the start and end
		// positions.
		assertEquals(3, view.getOverlays().size());
		assertCentre(new GeoPoint((start.getLatitudeE6() + end.getLatitudeE6()) / 2,
				(start.getLongitudeE6() + end.getLongitudeE6()) / 2), view);
		history.findViewById(R.id.gpsHistory_btnStreet).performClick();
		assertTrue(view.isSatellite());
	}
}
