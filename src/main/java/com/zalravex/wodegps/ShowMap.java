package com.zalravex.wodegps;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.zalravex.wodegps.entity.DataEntity;
import com.zalravex.wodegps.util.Common;
import com.zalravex.wodegps.util.Const;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.ToDoDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ShowMap extends MapActivity {

	private Button btnBack;
	private Button btnSetRoot;
	private Button btnHistory;
	private Button btnStreet;
	private String strLocationProvider = LocationManager.GPS_PROVIDER;
	private GestureDetector gestureDetector;
	private Thread buttonThread;
	private ToDoDB toDoDB;
	private LocationManager mLocationManager;
	private Location mLocation = null;
	private MapView mapView;
	static Resources resources;
	private MapController mMapController;
	/**
	 * Previous route point, the start of the next segment drawRoute draws.
	 */
	private GeoPoint gp1;
	/**
	 * Most recent point; drawRoute joins gp1 to it and then copies it into gp1.
	 */
	private GeoPoint gp2;
	/**
	 * Set by drawStartPoint and cleared by drawEndPoint; while false, drawRoute draws nothing.
	 */
	private boolean _run = false;
	/**
	 * True while a track is being recorded; every change to it here also sets Memory.flag, so a
	 * reopened screen can restore the recording.
	 */
	private boolean clickFlag = false;
	/**
	 * True while the street view is shown, matching the map setup in onCreate; the street button
	 * flips it.
	 */
	private boolean isStreetFlag = true;

	public final LocationListener mLocationListener = new LocationListener() {
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onLocationChanged(Location location) {
			// While recording, the fix extends the route; otherwise the marker is redrawn. The
			// handler then repeats the update from Memory.currentGeoPoint.
			if (clickFlag)
				drawRoute();
			else
				processLocationUpdated(location);
			testMapHandler.sendEmptyMessage(0);
		}
	};

	private Timer testTimer = new Timer();
	/**
	 * Posts to testMapHandler on each run; it is scheduled only when Const.isTesting is set.
	 */
	private TimerTask testTimerTask = new TestMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// All setup sits in one try block, so an exception is printed and leaves the screen only
		// partly set up.
		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.showmap);
			
			btnStreet = (Button) findViewById(R.id.ShowMap_btnStreet);

			resources = this.getResources();

			toDoDB = new ToDoDB(this);
			mapView = (MapView) findViewById(R.id.ShowMap_MapView);
			btnBack = (Button) findViewById(R.id.ShowMap_btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			btnSetRoot = (Button) findViewById(R.id.ShowMap_btnSetPoint);
			// A recording still running from an earlier visit is restored: with no stored points
			// the start is the current position, otherwise the stored points are replayed in order
			// from the first.
			if (Memory.flag == true) {
				btnSetRoot.setText("结束记录轨迹");
				clickFlag = true;
				if (Memory.list.size() == 0) {
					gp2 = Memory.currentGeoPoint;
					drawStartPoint();
				} else {
					gp2 = Memory.list.get(0);
					Common.println("Memory.list.Size():" + Memory.list.size());
					drawStartPoint();
					// drawStartPoint has just set _run, so each stored point becomes a segment
					// from the one before it.
					for (int i = 0; i < Memory.list.size(); i++) {
						if (_run) {
							gp2 = Memory.list.get(i);
							drawRoute();
						}
					}
				}
			}

			btnSetRoot.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stopping: the current point is stored as the last database row, the
					// in-memory list is reduced to that single point, and drawEndPoint closes the
					// route.
					if (clickFlag) {
						clickFlag = false;
						Memory.flag = false;
						Memory.list.clear();
						btnSetRoot.setText("开始记录轨迹");
						DataEntity dataEntity = new DataEntity();
						dataEntity.setPhoneId(Memory.phoneID);
						// X holds latitude and Y longitude in degrees, e.g. a latitudeE6 of
						// 39915000 gives 39.915.
						dataEntity.setX(String.valueOf(Memory.currentGeoPoint.getLatitudeE6() / 1e6));
						dataEntity.setY(String.valueOf(Memory.currentGeoPoint.getLongitudeE6() / 1e6));
						dataEntity.setZ("0");
						toDoDB.insertData(dataEntity);
						toDoDB.close();
						Memory.list.add(Memory.currentGeoPoint);
						drawEndPoint();
					}
					else {
						clickFlag = true;
						Memory.flag = true;
						// The time part uses hyphens rather than colons between hours, minutes and
						// seconds.
						Memory.rootBeginTime = new SimpleDateFormat(
								"yyyy-MM-dd HH-mm-ss").format(new Date());
						btnSetRoot.setText("结束记录轨迹");
						
						// The new track is anchored at the last known point; the previous track's end
						// point is dropped from the list.
						Memory.list.clear();
						gp1 = gp2;
						drawStartPoint();
						DataEntity dataEntity = new DataEntity();
						dataEntity.setPhoneId(Memory.phoneID);
						dataEntity.setX(String.valueOf(Memory.currentGeoPoint
								.getLatitudeE6() / 1e6));
						dataEntity.setY(String.valueOf(Memory.currentGeoPoint
								.getLongitudeE6() / 1e6));
						dataEntity.setZ("0");
						toDoDB.insertData(dataEntity);
						toDoDB.close();
						// The list now begins with the point just stored, so a replay in onCreate
						// starts here.
						Memory.list.add(Memory.currentGeoPoint);
					}
				}
			});
			btnHistory = (Button) findViewById(R.id.ShowMap_btnHistory);
			btnHistory.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Intent intent_MyAllRoots = new Intent();
					intent_MyAllRoots.setClass(ShowMap.this, MyAllRoots.class);
					startActivity(intent_MyAllRoots);
					finish();
				}
			});
			
			btnStreet.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// After each switch the button label names the other view, the one a further
					// tap switches to.
					if(isStreetFlag)
					{
						mapView.setStreetView(false);
						mapView.setSatellite(true);
						btnStreet.setText("街道视图");
						isStreetFlag = false;
					}
					else
					{
						mapView.setStreetView(true);
						mapView.setSatellite(false);
						btnStreet.setText("卫星视图");
						isStreetFlag = true;
					}
					
				}
			});
			
			// Buttons start hidden; buttonShow at the end of onCreate schedules them to appear.
			btnBack.setVisibility(View.INVISIBLE);
			btnSetRoot.setVisibility(View.INVISIBLE);
			btnHistory.setVisibility(View.INVISIBLE);
			btnStreet.setVisibility(View.INVISIBLE);
			// Each touch-down restarts the show-then-hide cycle; dispatchTouchEvent feeds the
			// detector its events.
			gestureDetector = new GestureDetector(
					new GestureDetector.SimpleOnGestureListener() {
						public boolean onDown(MotionEvent e) {
							buttonShow();
							return super.onDown(e);
						}
					});

			mLocationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
			mLocation = Common.getLocationProvider(mLocationManager, this);

			mMapController = mapView.getController();
			mapView.setBuiltInZoomControls(true);
			mapView.setSatellite(false);
			mapView.setStreetView(true);
			mMapController.setZoom(15);

			// Only when a provider location is found are updates requested, at most every 2000 ms
			// and 10 m of movement; the other branches just center the map.
			if (mLocation != null) {
				gp2 = Memory.currentGeoPoint;
				mMapController.animateTo(gp2);
				if (clickFlag == false) {
					gp1 = gp2;
					Common.resetOverlay(gp1, gp2, mapView);
					Common.setTarget(gp1, gp2, mapView, resources, Common
							.getAddressbyGeoPoint(this, gp2), false,
							R.drawable.curtar);
				}
				mLocationManager.requestLocationUpdates(strLocationProvider,
						2000, 10, mLocationListener);
			} else if (Const.isTesting) {
				gp2 = Memory.currentGeoPoint;
				ShowMap.refreshMapViewByGeoPoint(Memory.currentGeoPoint,
						mapView, false);
				refreshMapView(Memory.currentGeoPoint);
			} else {
				if (Memory.currentGeoPoint != null) {
					gp2 = Memory.currentGeoPoint;
					mMapController.animateTo(gp2);
					if (clickFlag == false) {
						gp1 = gp2;
						Common.resetOverlay(gp1, gp2, mapView);
						Common.setTarget(gp1, gp2, mapView, resources, Common
								.getAddressbyGeoPoint(this, gp2), false,
								R.drawable.curtar);
					}
				}
			}

			// Recording can be started or stopped only once Memory.flagLocation is set.
			btnSetRoot.setEnabled(Memory.flagLocation);
			buttonShow();
			if (Const.isTesting) {
				// First run after 1 ms, then every 10000 ms, on the timer's own thread.
				testTimer.schedule(testTimerTask, 1, 10000);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Leaving the screen stops the location updates and the test-mode timer.
	@Override
	protected void onDestroy() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		testTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected boolean isLocationDisplayed() {
		return super.isLocationDisplayed();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

    /**
     * Created on the activity's thread, so the timer thread posts here instead of touching the map
     * itself.
     */
    private Handler testMapHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {

				gp2 = Memory.currentGeoPoint;
				mMapController.animateTo(gp2);
				// Recording extends the route to the new point; otherwise the route is reset to
				// this one point and marked with its looked-up address.
				if (clickFlag)
					drawRoute();
				else {
					gp1 = gp2;
					Common.resetOverlay(gp1, gp2, mapView);
					Common.setTarget(gp1, gp2, mapView, resources, Common
							.getAddressbyGeoPoint(ShowMap.this, gp2), false,
							R.drawable.curtar);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	class TestMap extends TimerTask {
		public void run() {
			testMapHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * With satellite on, both satellite and street view are turned on; otherwise only satellite is
	 * turned off and street view stays as it was.
	 */
	public static void refreshMapViewByGeoPoint(GeoPoint gp, MapView mv,
			boolean bIfSatellite) {
		try {

			mv.displayZoomControls(true);
			MapController mc = mv.getController();
			mc.animateTo(gp);
			if (bIfSatellite) {
				mv.setSatellite(true);
				mv.setStreetView(true);
			} else
				mv.setSatellite(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshMapView(GeoPoint geoPoint) {
		// Animates to a new GeoPoint with the same microdegree coordinates.
		GeoPoint p = new GeoPoint(geoPoint.getLatitudeE6(), geoPoint
				.getLongitudeE6());
		mapView.displayZoomControls(true);
		mMapController.animateTo(p);
	}

	/**
	 * Resets the route to the single current point, marks it with its address and recenters.
	 */
	private void processLocationUpdated(Location location) {
		gp2 = Memory.currentGeoPoint;
		gp1 = gp2;
		Common.resetOverlay(gp1, gp2, mapView);
		Common.setTarget(gp1, gp2, mapView, resources, Common
				.getAddressbyGeoPoint(this, gp2), false, R.drawable.curtar);
		mMapController.animateTo(gp2);
	}

	/**
	 * Makes gp2 the start, so the next drawRoute draws from here, and enables drawRoute.
	 */
	public void drawStartPoint() {
		gp1 = gp2;
		Common.resetOverlay(gp1, gp2, mapView);
		Common.setStartPoint(gp1, gp2, mapView);
		_run = true;
	}

	/**
	 * Each call draws one segment from gp1 to gp2 and advances gp1, e.g. points A, B, C give
	 * segments A-B and B-C.
	 */
	public void drawRoute() {
		if (_run) {
			Common.setRoute(gp1, gp2, mapView);
			gp1 = gp2;
		}
	}

	/**
	 * Marks gp2 as the end and disables drawRoute until the next drawStartPoint.
	 */
	public void drawEndPoint() {

		Common.setEndPoint(gp1, gp2, mapView);
		Common.refreshMapView(mapView, gp2);
		_run = false;
	}

	/**
	 * Each touch reaches the gesture detector first and is then dispatched as usual, so the map
	 * still gets its pans and zooms.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Interrupting the older thread makes its sleep throw InterruptedException, cancelling its
	 * pending show or hide, so only the newest cycle changes visibility.
	 */
	private void buttonShow() {
		if (buttonThread != null) {
			try {
				buttonThread.interrupt();
			} catch (Exception ex) {
				Common.printlnException(ex);
			}
		}
		buttonThread = new ButtonThread();
		buttonThread.start();
	}

	private Handler btnHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			btnBack.setVisibility(View.INVISIBLE);
			btnSetRoot.setVisibility(View.INVISIBLE);
			btnHistory.setVisibility(View.INVISIBLE);
			btnStreet.setVisibility(View.INVISIBLE);
		}
	};
	private Handler btnShowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			btnBack.setVisibility(View.VISIBLE);
			btnSetRoot.setVisibility(View.VISIBLE);
			btnHistory.setVisibility(View.VISIBLE);
			btnStreet.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Waits Const.mapButtonShowTime, shows the four buttons, waits Const.mapButtonHideTime, then
	 * hides them; the handlers make the view changes on the UI thread.
	 */
	class ButtonThread extends Thread {
		@Override
		public void run() {
			try {
				sleep(Const.mapButtonShowTime);
				btnShowHandler.sendEmptyMessage(0);
				sleep(Const.mapButtonHideTime);
				btnHideHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				Common.printlnException(e);
			}
		}
	}
}
