package com.zalravex.wodegps;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.zalravex.wodegps.util.Common;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.ToDoDB;

/**
 * 在地图上显示一条记录的轨迹（由MyAllRoots打开，附带rootBeginTime）
 */
public class GpsHistory extends MapActivity {

	private MapView mapView;
	private Button btnStreet;
	/**
	 * Starts true to match the street view set in onCreate; each tap flips it, and the two map
	 * modes are always set opposite.
	 */
	private boolean isStreetFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpshistory);
		mapView = (MapView) findViewById(R.id.gpsHistory_MapView);
		mapView.setBuiltInZoomControls(true);
		mapView.setSatellite(false);
		mapView.setStreetView(true);
		mapView.getController().setZoom(15);

		Button btnBack = (Button) findViewById(R.id.gpsHistory_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnStreet = (Button) findViewById(R.id.gpsHistory_btnStreet);
		btnStreet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isStreetFlag = !isStreetFlag;
				mapView.setStreetView(isStreetFlag);
				mapView.setSatellite(!isStreetFlag);
				// The label names the view that the next tap switches to.
				btnStreet.setText(isStreetFlag ? "卫星视图" : "街道视图");
			}
		});

		// 读取轨迹点：列2为纬度X，列3为经度Y
		String rootBeginTime = getIntent().getExtras().getString("rootBeginTime");
		ToDoDB toDoDB = new ToDoDB(this);
		Cursor cursor = toDoDB.selectDataByPhoneIDAndRootBeginTime(
				Memory.phoneID, rootBeginTime);
		// Previous point of the track; it is null only before the first row, which is how that row
		// gets the start marker instead of a segment.
		GeoPoint gp1 = null;
		// Bounds start at the opposite extremes so the first point sets both ends; with no rows
		// they are never read.
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		while (cursor != null && cursor.moveToNext()) {
			// Degree strings become E6 integers by scaling and a truncating cast, e.g. "38.5009"
			// gives 38500900. A non-numeric column makes parseDouble throw.
			GeoPoint gp2 = new GeoPoint(
					(int) (Double.parseDouble(cursor.getString(2)) * 1E6),
					(int) (Double.parseDouble(cursor.getString(3)) * 1E6));
			if (gp1 == null) {
				Common.setStartPoint(gp2, gp2, mapView);
			} else {
				Common.setRoute(gp1, gp2, mapView);
			}
			gp1 = gp2;
			minLat = Math.min(minLat, gp2.getLatitudeE6());
			maxLat = Math.max(maxLat, gp2.getLatitudeE6());
			minLon = Math.min(minLon, gp2.getLongitudeE6());
			maxLon = Math.max(maxLon, gp2.getLongitudeE6());
		}
		toDoDB.close();
		// An empty track adds no overlays and leaves the map where it was.
		if (gp1 != null) {
			Common.setEndPoint(gp1, gp1, mapView);
			// Integer midpoint of the bounds, e.g. latitudes 38000000 and 38100001 give 38050000;
			// sums of E6 coordinates stay well inside the int range.
			Common.refreshMapView(mapView, new GeoPoint((minLat + maxLat) / 2,
					(minLon + maxLon) / 2));
		}
	}

	/**
	 * MapActivity requires this; false reports that no route is shown.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
