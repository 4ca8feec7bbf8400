/*
 * Shows one reported position on a map. onCreate reads an XML reply and a phone number from the
 * intent extras. If the reply has a "string" element, only a dialog is shown. Otherwise latitude,
 * longitude and addtime become a marker with address and time lines, and the map is centred on it.
 * The back, call and view buttons start hidden; each touch restarts ButtonThread, which shows them
 * after Const.mapButtonShowTime and hides them again after Const.mapButtonHideTime through two
 * UI-thread handlers.
 */
package com.zalravex.wodegps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.zalravex.wodegps.util.Common;
import com.zalravex.wodegps.util.Const;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PositionPoint extends MapActivity implements View.OnTouchListener {

	private Button btnBack; // 返回按钮
	private Button btnCall; // 呼叫按钮
	private Button btnStreet; // 视图切换按钮
	private Button btnMin; // 减小mapview
	private Button btnAdd; // 放大mapview

	private MapController mMapController;
	private MapView mapView; // 地图对象

	private GeoPoint gp1; // 存储定位当前位置
	private GeoPoint gp2; // 存储当前位置
	private Thread buttonThread;

	private GestureDetector gestureDetector;
	/**
	 * Kept in step with the button text, which names the view a click switches to.
	 */
	private boolean isStreetFlag = true; // 默认是街道视图，true为街道视图false为卫星视图
	private String tel;
	/**
	 * Latitude (x) and longitude (y) as text from the XML, parsed only when the point is built.
	 */
	private String x = "";
	private String y = "";

	@Override
	protected boolean isLocationDisplayed() {
		return super.isLocationDisplayed();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.positionpoint);

			mapView = (MapView) findViewById(R.id.positionPoint_MapView); // 获得地图
			mMapController = mapView.getController(); // 获得地图控制器

			mapView.setSatellite(false); // 取消卫星地图
			mapView.setStreetView(true); // 默认街道视图
			mapView.setBuiltInZoomControls(true); // 设置地图上的缩放控件
			mapView.setTraffic(true);
			mMapController.setZoom(15); // 地图缩放的级别

			btnBack = (Button) findViewById(R.id.positionPoint_btnBack);// 返回按钮
			btnBack.setVisibility(View.INVISIBLE);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PositionPoint.this.finish();
				}
			});

			btnCall = (Button) findViewById(R.id.positionPoint_btnCall);// 呼叫按钮
			btnCall.setVisibility(View.INVISIBLE);
			btnCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent_Tel = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + tel)); // 拨打电话号码
					startActivity(intent_Tel);
				}
			});

			btnStreet = (Button) findViewById(R.id.positionPoint_btnStreet);// 地图视图切换
			btnStreet.setVisibility(View.INVISIBLE);
			btnStreet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (isStreetFlag) {
						mapView.setStreetView(false); // 为了取消街道视图。
						mapView.setSatellite(true); // 设置为卫星视图
						btnStreet.setText("街道视图");
						isStreetFlag = false;
					} else {
						mapView.setStreetView(true); // 设置街道视图
						mapView.setSatellite(false); // 取消卫星视图
						btnStreet.setText("卫星视图");
						isStreetFlag = true;
					}
				}
			});

			// Fed from dispatchTouchEvent, so each touch-down anywhere, the map included, restarts
			// the button timer before normal dispatch.
			gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					buttonShow();
					return super.onDown(e);
				}

			});
			Bundle bundle = getIntent().getExtras();
			String xml = bundle.getString("xml");
			tel = bundle.getString("phoneID");
			NodeList nodeList = Common.getNodeListByXMLAndTagName(xml,
					"string");
			// Any "string" element means the reply carries no coordinates, so nothing is drawn and
			// the buttons stay hidden until a touch.
			if (nodeList != null && nodeList.getLength() != 0) {
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("没有坐标！").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

			} else {
				nodeList = Common.getNodeListByXMLAndTagName(xml, "latitude");
				if (nodeList != null && nodeList.getLength() != 0) {
					Node node = nodeList.item(0);
					x = node.getFirstChild().getNodeValue();
				}

				nodeList = Common.getNodeListByXMLAndTagName(xml, "longitude");
				if (nodeList != null && nodeList.getLength() != 0) {
					Node node = nodeList.item(0);
					y = node.getFirstChild().getNodeValue();
				} else {
					// Without a longitude the screen closes, and the return keeps the rest of
					// onCreate from running.
					this.finish();
					return;
				}
				// Degrees become integer microdegrees, so 12.5 gives 12500000, and the cast drops
				// any further fraction. A missing latitude leaves x empty, so parseDouble throws
				// and the outer catch logs it.
				gp2 = new GeoPoint((int) (Double.parseDouble(x) * 1E6),
						(int) (Double.parseDouble(y) * 1E6));
				// Both points are the same location, so the overlay and the marker are given one
				// point twice.
				gp1 = gp2;
				Common.resetOverlay(gp1, gp2, mapView);
				List<String> message = Common.getAddressbyGeoPoint(this, gp2);
				nodeList = Common.getNodeListByXMLAndTagName(xml, "addtime");
				if (nodeList != null && nodeList.getLength() != 0) {
					Node node = nodeList.item(0);
					// The value is split on lowercase "t", and the label is the first piece, a
					// space, and the first eight characters of the second piece, so the value
					// needs a "t" followed by at least eight characters.
					String[] messageTimes = node.getFirstChild().getNodeValue()
							.split("t");
					message.add(messageTimes[0] + " "
							+ messageTimes[1].substring(0, 8));
				}
				Common.setTarget(gp1, gp2, mapView, getResources(), message,
						true, R.drawable.curtar);
				refreshMapView(gp2);
				buttonShow();
				
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 刷新地图
	public void refreshMapView(GeoPoint geoPoint) {
		// A new point is built from the microdegree values, then animateTo centres the map on it.
		GeoPoint p = new GeoPoint(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6());
		mapView.displayZoomControls(true);
		// 移动到目标点
		mMapController.animateTo(p);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	private Handler btnHideHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			btnBack.setVisibility(View.INVISIBLE);
			btnCall.setVisibility(View.INVISIBLE);
			btnStreet.setVisibility(View.INVISIBLE);
		}
	};

	private Handler btnShowHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			btnBack.setVisibility(View.VISIBLE);
			btnCall.setVisibility(View.VISIBLE);
			btnStreet.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Interrupting the previous thread cuts its sleep short, so its pending show or hide is
	 * dropped and only the new thread's timing applies.
	 */
	private void buttonShow() {
		if (buttonThread != null)
			try {
				buttonThread.interrupt();
			} catch (Exception ex) {
				Common.printlnException(ex);
			}
		buttonThread = new ButtonThread();
		buttonThread.start();
	}

	class ButtonThread extends Thread {
		@Override
		public void run() {
			try {
				// If interrupted during either sleep, the thread logs the exception and ends
				// without sending the remaining messages.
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
