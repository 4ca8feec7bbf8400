/*
 * Stand-in for the Google Maps add-on's MapController (no registry serves the add-on): moves and
 * zooms its MapView. See README, "Stand-ins".
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}
}
