/*
 * Plans a trip from the current position to a typed address. onCreate centres the map on
 * Memory.currentGeoPoint when one is known and marks it with its looked-up address. planning
 * geocodes the trimmed text, marks the target and opens an ACTION_VIEW intent whose URL MyGpsUrl
 * builds from the current position and the target, in that order. An address that cannot be found
 * only shows a message.
 */
package com.zalravex.wodegps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.zalravex.wodegps.util.Common;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.MyGpsUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径导航：输入目的地址，从当前位置规划路线
 */
public class GpsNavigation extends MapActivity {

	private MapView mapView;
	private EditText txtAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpsnavigation);
		txtAddress = (EditText) findViewById(R.id.GpsNavigation_txtAddress);
		mapView = (MapView) findViewById(R.id.GpsNavigation_mapView);
		mapView.setBuiltInZoomControls(true);
		mapView.setSatellite(false);
		mapView.setStreetView(true);
		mapView.getController().setZoom(15);

		// 与ShowMap相同：在地图上标出当前位置
		GeoPoint gp = Memory.currentGeoPoint;
		// Without a position the map gets no marker and keeps its default centre.
		if (gp != null) {
			mapView.getController().animateTo(gp);
			Common.setTarget(gp, gp, mapView, getResources(), Common
					.getAddressbyGeoPoint(this, gp), false, R.drawable.curtar);
		}

		Button btnPlanning = (Button) findViewById(R.id.GpsNavigation_btnPlanning);
		btnPlanning.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				planning();
			}
		});
		Button btnClose = (Button) findViewById(R.id.GpsNavigation_btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void planning() {
		String address = txtAddress.getText().toString().trim();
		GeoPoint target = Common.getGeoByAddress(this, address);
		// Also reached for an empty address, which the tests expect to fail lookup; nothing is
		// marked and no activity is started.
		if (target == null) {
			Common.activityShowMessage(this, "提示", "没有找到该地址！", "确定");
			return;
		}
		// The target's label is the address as typed, after trimming.
		List<String> text = new ArrayList<String>();
		text.add(address);
		Common.setTarget(target, target, mapView, getResources(), text, true,
				R.drawable.curtar);
		Common.refreshMapView(mapView, target);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Both points pass through Common.GeoPointToString, so the URL carries whatever text form
		// that method gives them.
		intent.setData(Uri.parse(MyGpsUrl.getGoogleMapNavigation(Common
				.GeoPointToString(Memory.currentGeoPoint), Common
				.GeoPointToString(target))));
		startActivity(intent);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
