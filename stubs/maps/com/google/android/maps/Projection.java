/*
 * Stand-in for the Google Maps add-on's Projection (no registry serves the add-on): maps a
 * GeoPoint to screen pixels of a MapView. See README, "Stand-ins".
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);
}
