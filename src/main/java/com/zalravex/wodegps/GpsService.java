/*
 * Keeps recording in the background once the app's screen is hidden. onStart copies phoneID, flag
 * and rootBeginTime from the intent into Memory and, only while recording and only once, registers
 * a GPS listener and starts two timers. The listener writes the latest position to Memory. One
 * timer sends that position to the server every GPSTime seconds (300 by default), and the other
 * stores it as a Data row and appends it to Memory.list every SaveGPSTime seconds (120 by
 * default). Both timers skip their work unless Memory.flag and Memory.flagLocation are true, and
 * onDestroy stops the timers and the listener.
 */
package com.zalravex.wodegps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.zalravex.wodegps.entity.DataEntity;
import com.zalravex.wodegps.util.Common;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.MyGpsUrl;
import com.zalravex.wodegps.util.ToDoDB;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 隐藏画面后在后台继续上传和保存GPS位置（由Info.clickHide以"start_service"启动）
 */
public class GpsService extends Service {

	/**
	 * These four are set together in onStart; a non-null timerSendGps marks the service as already
	 * running.
	 */
	private Timer timerSendGps;
	private Timer timerSaveGps;
	private LocationManager mLocationManager;
	private ToDoDB toDoDB;

	/**
	 * Shares its result with the timers through Memory: it replaces Memory.currentGeoPoint and
	 * sets flagLocation, which lets the timers do their work.
	 */
	private final LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (location != null) {
				Memory.currentGeoPoint = Common.getGeoByLocation(location);
				Memory.flagLocation = true;
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding returns no interface.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent, or one without extras, leaves the Memory values from the last start in
		// place.
		Bundle bundle = intent == null ? null : intent.getExtras();
		if (bundle != null) {
			Memory.phoneID = bundle.getString("phoneID");
			Memory.flag = bundle.getBoolean("flag");
			Memory.rootBeginTime = bundle.getString("rootBeginTime");
		}
		// When not recording, nothing is started; when already running, a repeated start adds no
		// second set of timers.
		if (!Memory.flag || timerSendGps != null) {
			return;
		}
		toDoDB = new ToDoDB(this);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Seeds the position from the last known location but leaves flagLocation as it was.
		Location location = Common.getLocationProvider(mLocationManager, this);
		if (location != null) {
			Memory.currentGeoPoint = Common.getGeoByLocation(location);
		}
		// Updates arrive at least 2000 ms and 10 m apart.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				2000, 10, mLocationListener);

		timerSendGps = new Timer();
		// Runs on the Timer's own thread, first after 1 ms and then every GPSTime seconds, e.g. a
		// Config value "1" gives 1000 ms.
		timerSendGps.schedule(new TimerTask() {
			public void run() {
				if (Memory.flag && Memory.flagLocation) {
					Common.activityVisitInternetReturnXML(GpsService.this,
							MyGpsUrl.sendGpsInfo(Memory.phoneID,
									Memory.currentGeoPoint), null, null, false);
				}
			}
		}, 1, readSeconds("GPSTime", 300) * 1000);

		timerSaveGps = new Timer();
		timerSaveGps.schedule(new TimerTask() {
			public void run() {
				if (Memory.flag && Memory.flagLocation) {
					DataEntity dataEntity = new DataEntity();
					dataEntity.setPhoneId(Memory.phoneID);
					// E6 back to degrees, e.g. 38500900 gives "38.5009"; the tests read X as
					// column 2 and Y as column 3, as GpsHistory does.
					dataEntity.setX(String.valueOf(Memory.currentGeoPoint.getLatitudeE6() / 1E6));
					dataEntity.setY(String.valueOf(Memory.currentGeoPoint.getLongitudeE6() / 1E6));
					dataEntity.setZ("0");
					toDoDB.insertData(dataEntity);
					toDoDB.close();
					Memory.list.add(Memory.currentGeoPoint);
				}
			}
		}, 1, readSeconds("SaveGPSTime", 120) * 1000);
	}

	// 读取设置中的时间间隔（秒）
	private int readSeconds(String configType, int defaultSeconds) {
		Cursor cursor = toDoDB.selectConfigByColumn("ConfigType", configType,
				Memory.phoneID);
		int seconds = defaultSeconds;
		if (cursor != null && cursor.moveToNext()) {
			seconds = Integer.parseInt(cursor.getString(2));
		}
		toDoDB.close();
		return seconds;
	}

	@Override
	public void onDestroy() {
		// One check covers all three because onStart sets them together; a service that never
		// started recording has nothing to release.
		if (timerSendGps != null) {
			timerSendGps.cancel();
			timerSaveGps.cancel();
			mLocationManager.removeUpdates(mLocationListener);
		}
		super.onDestroy();
	}
}
