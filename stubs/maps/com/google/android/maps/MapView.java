/*
 * Stand-in for the Google Maps add-on's MapView (no registry serves the add-on). It renders no
 * tiles: it keeps its centre, zoom and layer flags and its overlays, and draws the overlays on a
 * plain background (light for the street layer, dark for satellite) through a simple flat
 * projection around the centre. See README, "Stand-ins".
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private boolean satellite;
	private boolean streetView;
	private boolean traffic;

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			// 256 pixels span the world at zoom 0; each zoom level doubles that.
			double pixelsPerE6 = 256.0 * (1 << zoom) / 360e6;
			out.x = (int) Math.round(getWidth() / 2.0
					+ (in.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerE6);
			out.y = (int) Math.round(getHeight() / 2.0
					- (in.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerE6);
			return out;
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
		return zoom;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isStreetView() {
		return streetView;
	}

	public void setStreetView(boolean on) {
		streetView = on;
		invalidate();
	}

	public boolean isTraffic() {
		return traffic;
	}

	public void setTraffic(boolean on) {
		traffic = on;
		invalidate();
	}

	/** No zoom controls are drawn by the stand-in. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** No zoom controls are drawn by the stand-in. */
	public void displayZoomControls(boolean takeFocus) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(40, 60, 40) : Color.rgb(235, 232, 222));
		long when = getDrawingTime();
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true, when);
			overlay.draw(canvas, this, false, when);
		}
	}
}
