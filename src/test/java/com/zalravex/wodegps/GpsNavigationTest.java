package com.zalravex.wodegps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.zalravex.wodegps.util.Common;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.MyGpsUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class GpsNavigationTest extends AppTestBase {

	/** Menu 路径导航 shows the position; Planning a known place marks it and opens directions. */
	@Test
	public void navigationFromInfoMenu() {
		// Set before openInfo so Info reads it into Memory.currentGeoPoint, which GpsNavigation
		// then centres on.
		setFix(38.05, 114.58);
		Info info = openInfo();
		// The third menu item, 路径导航.
		shadowOf(info).clickMenuItem(Menu.FIRST + 2);
		GpsNavigation nav = follow(info, GpsNavigation.class);
		MapView map = (MapView) nav.findViewById(R.id.GpsNavigation_mapView);
		assertEquals(Memory.currentGeoPoint, map.getMapCenter());
		// So far only the current-position marker.
		assertEquals(1, map.getOverlays().size());
		plan(nav, "河北博物院");
		GeoPoint target = map.getMapCenter();
		// Allows one E6 unit either way around the geocoded place.
		assertEquals(38042500, target.getLatitudeE6(), 1);
		assertEquals(114521700, target.getLongitudeE6(), 1);
		// Target marker added beside the position marker.
		assertEquals(2, map.getOverlays().size());
		Intent view = shadowOf(nav).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Built with the app's own helpers, so this checks which two points are passed and in what
		// order, not the URL format.
		assertEquals(MyGpsUrl.getGoogleMapNavigation(Common.GeoPointToString(Memory.currentGeoPoint),
				Common.GeoPointToString(target)), view.getDataString());
		nav.findViewById(R.id.GpsNavigation_btnClose).performClick();
		assertTrue(nav.isFinishing());
	}

	/** An unknown or empty address says "没有找到该地址！" and starts nothing. */
	@Test
	public void unknownAddressNotFound() {
		// Opened directly, so Memory.currentGeoPoint is still null and there is no position
		// marker; an empty overlay list then shows that planning added none.
		GpsNavigation nav = Robolectric.buildActivity(GpsNavigation.class).setup().get();
		for (String address : new String[] { "火星基地", "" }) {
			// Clears the last dialog so that each address is checked against its own message.
			ShadowAlertDialog.reset();
			plan(nav, address);
			assertEquals("没有找到该地址！", dialogMessage());
			assertNull(shadowOf(nav).getNextStartedActivity());
			assertTrue(((MapView) nav.findViewById(R.id.GpsNavigation_mapView)).getOverlays().isEmpty());
		}
	}

	private static void plan(GpsNavigation nav, String address) {
		((EditText) nav.findViewById(R.id.GpsNavigation_txtAddress)).setText(address);
		nav.findViewById(R.id.GpsNavigation_btnPlanning).performClick();
	}
}
