/*
 * Stand-in for the Google Maps add-on's MapActivity (no registry serves the add-on): a plain
 * Activity that hosts MapViews. See README, "Stand-ins".
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();

	protected boolean isLocationDisplayed() {
		return false;
	}
}
