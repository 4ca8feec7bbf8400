/*
 * Stand-in for the Google Maps add-on's Overlay (no registry serves the add-on): something a
 * MapView draws over its background. See README, "Stand-ins".
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	/** Draws this overlay; the return value asks for another frame (false: none). */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}
}
