package com.zalravex.wodegps;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.zalravex.wodegps.entity.ConfigEntity;
import com.zalravex.wodegps.entity.DataEntity;
import com.zalravex.wodegps.util.Common;
import com.zalravex.wodegps.util.Const;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.MyGpsUrl;
import com.zalravex.wodegps.util.ToDoDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements the long-click listener so that a long press on a row in the friends list dials that
 * friend's number.
 */
public class Info extends ListActivity implements AdapterView.OnItemLongClickListener {

	/**
	 * A cancelled Timer cannot take new tasks, and a TimerTask can be scheduled only once. That is
	 * why onActivityResult replaces both timers and both tasks instead of rescheduling them.
	 */
	private Timer timerSendGps = new Timer();
	private Timer timerSaveGps = new Timer();
	private TimerTask gps = new GpsTask();
	private TimerTask saveGps = new SaveGpsTask();

	private Button btnMap;
	private Button btnHide;
	private Button btnChange;
	private TelephonyManager telMgr; // 获取电话相关服务

	private LocationManager mLocationManager; // 获取定位服务
	private Location mLocation; // 位置对象

	private TextView textViewPosition;
	/**
	 * Provider passed to every requestLocationUpdates call in this class. The last known location
	 * is read through Common.getLocationProvider instead.
	 */
	private String strLocationProvider = LocationManager.GPS_PROVIDER; // 定位信息来源

	/* 菜单项 */
	private static final int MENU_TASK_LIST = Menu.FIRST;
	private static final int MENU_FRIEND_LIST = Menu.FIRST + 1;
	private static final int MENU_NAVIGATION = Menu.FIRST + 2;
	private static final int MENU_SETTING = Menu.FIRST + 3;
	private static final int MENU_HIDE = Menu.FIRST + 4;
	private static final int MENU_EXIT = Menu.FIRST + 5;

	/**
	 * "1" means the task list is showing and "2" means the friends list. showListHandler,
	 * onListItemClick and onItemLongClick all read this flag to decide how to treat a row.
	 */
	private String listFlag = "1";

	/**
	 * Rows behind the adapter currently on screen, rebuilt whole on each successful load. Click
	 * positions index straight into it, so it must match the adapter that was last set.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;

	private TextView label_title;

	private ToDoDB toDoDB;

	/**
	 * State for test mode only: TestMap walks lat/lon at random every 10 seconds, starting from
	 * the coordinate below.
	 */
	private Timer testTimer = new Timer();
	private TimerTask testTimerTask = new TestMap();
	private double lat = 38.050186;
	private double lon = 114.578739;
	private Random random = new Random();
	private boolean latOper;
	private boolean lonOper;
	/**
	 * Step sizes in microdegrees, drawn from 0 to 9999, which is at most 0.009999 degrees per axis
	 * per tick.
	 */
	private int latTemp = 0;
	private int lonTemp = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.info);
			// In service mode GpsService is stopped while this screen is open and started again by
			// clickHide.
			if (Const.isUseService) {
				Intent i = new Intent(this, GpsService.class);
				stopService(i);
			}
			if (Const.isTesting) {
				// Seeds the test position in microdegrees, e.g. 38.050186 * 1E6 gives 38050186.
				Memory.currentGeoPoint = new GeoPoint(
						(int) ((lat) * 1E6), (int) ((lon) * 1E6));

			}
			toDoDB = new ToDoDB(this);

			label_title = (TextView) findViewById(R.id.labelTask);
			textViewPosition = (TextView) findViewById(R.id.labelPosition);

			// Tapping the position label re-reads the last known location, registers the listener
			// again and redraws the label. In test mode flagLocation is forced true, so the label
			// shows the test point even with no fix.
			textViewPosition.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLocation = Common.getLocationProvider(mLocationManager,
							Info.this);
					Common.println("RefreshGPSPosition");
					if (mLocation != null) {
						mLocationManager.requestLocationUpdates(
								strLocationProvider, 2000, 10,
								mLocationListener);
						Memory.currentGeoPoint = Common
								.getGeoByLocation(mLocation);
						Memory.flagLocation = true;
					}
					if (Const.isTesting) {
						Memory.flagLocation = true;
					}
					GetGpsOnTime();

				}
			});

			btnMap = (Button) findViewById(R.id.btnShowMap);
			btnMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 在按钮单击时，初始化Intent，执行显示地图动作
					Intent intent = new Intent();
					intent.setClass(Info.this, ShowMap.class);
					startActivity(intent);
				}
			});
			
			// This label opens the same options menu as the hardware menu key.
			TextView t = (TextView)findViewById(R.id.labelMenu);
			t.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openOptionsMenu();
				}
			});
			
			

			btnHide = (Button) findViewById(R.id.btnHide);
			btnHide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickHide();
				}
			});

			btnChange = (Button) findViewById(R.id.btnChange);
			// The button toggles listFlag, shows the loading dialog and relabels itself with the
			// name of the list it will switch to next.
			btnChange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 在任务列表和好友列表之间切换
					if (listFlag.equals("1")) {
						listFlag = "2";
						showLoading();
						btnChange.setText("任务列表");
						label_title.setText("我的朋友列表");
					} else {
						listFlag = "1";
						showLoading();
						label_title.setText("我的任务列表");
						btnChange.setText("好友列表");
					}
				}
			});

			// The last known location fills Memory before the first draw of the label. The
			// listener registered next asks for updates at most every 2000 ms or 10 m.
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mLocation = Common.getLocationProvider(mLocationManager, this); // 获得位置对象
			if (mLocation != null) {
				Memory.currentGeoPoint = Common.getGeoByLocation(mLocation);
				Memory.flagLocation = true;
			}

			GetGpsOnTime();

			// 注册一个位置监听器
			mLocationManager.requestLocationUpdates(strLocationProvider, 2000,
					10, mLocationListener);

			/*
			 * 加载发送GPS计时器
			 */
			int sendTime = 300;
			// The config row's third column (index 2) holds the upload interval in seconds. With
			// no row the default of 300 s becomes 300000 ms; the first run comes after 1 ms.
			Cursor cursor = toDoDB.selectConfigByColumn("ConfigType", "GPSTime",
					Memory.phoneID);
			if (cursor != null && cursor.moveToNext()) {
				sendTime = Integer.parseInt(cursor.getString(2));
			}
			cursor.close();
			toDoDB.close();
			sendTime = sendTime * 1000;
			timerSendGps.schedule(gps, 1, sendTime);

			/*
			 * 加载保存GPS计时器
			 */
			int saveTime = 120;
			// Same lookup for the local save interval: the default of 120 s becomes a period of
			// 120000 ms.
			cursor = toDoDB.selectConfigByColumn("ConfigType", "SaveGPSTime",
					Memory.phoneID);
			if (cursor != null && cursor.moveToNext()) {
				saveTime = Integer.parseInt(cursor.getString(2));
			}
			cursor.close();
			toDoDB.close();
			saveTime = saveTime * 1000;
			timerSaveGps.schedule(saveGps, 1, saveTime);

			// 加载待办任务List
			InitMyTask();
			getListView().setOnItemLongClickListener(this);
			if (Const.isTesting) {
				// The test walk is scheduled only in test mode, once every 10000 ms.
				testTimer.schedule(testTimerTask, 1, 10000);
			}

		} catch (Exception ex) {
			Common.println("Exception In onCreate" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// 关闭窗体时停止计时器和位置更新
	@Override
	protected void onDestroy() {
		// Cancelling all three timers stops their background threads, and removing the listener
		// stops location callbacks from touching this finished activity.
		timerSendGps.cancel();
		timerSaveGps.cancel();
		testTimer.cancel();
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		super.onDestroy();
	}

	// 打开GpsNavigation窗体
	private void clickGpsNavigation() {
		Intent intent_gpsNavigation = new Intent();
		intent_gpsNavigation.setClass(Info.this, GpsNavigation.class);
		startActivity(intent_gpsNavigation);
	}

	// 退出程序
	private void clickExit() {
		// Clears the shared location state before killing the process, which ends every timer and
		// the activity along with it.
		Memory.currentGeoPoint = null;
		Memory.flagLocation = false;
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 关闭当前窗体
	private void clickHide() {
		if (Const.isUseService) {
			// The service starts only when Memory.flag is set. It gets phoneID, flag and
			// rootBeginTime as extras, because it cannot read this activity's state.
			if (Memory.flag) {
				Intent i = new Intent(this, GpsService.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setAction("start_service");
				Bundle bundleService = new Bundle();
				bundleService.putString("phoneID", Memory.phoneID);
				bundleService.putBoolean("flag", Memory.flag);
				bundleService.putString("rootBeginTime", Memory.rootBeginTime);
				i.putExtras(bundleService);
				Common.println("StartService");
				startService(i);
			}
		}
		this.finish();
	}

	// 打开Setting窗体
	private void clickSetting() {
		Intent intent = new Intent();
		intent.setClass(Info.this, Setting.class);
		// Request code 100 is sent, but onActivityResult switches on the result code that Setting
		// returns, not on this request code.
		startActivityForResult(intent, 100);
	}

	/*
	 * 加载待办任务List 1.访问服务器获得任务信息 2.根据返回的xml获取信息列表 3.显示任务信息列表
	 * 
	 * ***************************************************************
	 * ***************************************************************
	 * ***************************************************************
	 */
	public void InitMyTask()// 生成动态数组，加入数据
	{
		try {
			// An empty reply string leaves the current list and adapter unchanged.
			String recievexml = Common.activityVisitInternetReturnXML(this,
					MyGpsUrl.getMyTask(Memory.phoneID), null, null, true);

			if (!recievexml.equals("")) {
				// Task titles come from the "remark" elements: text longer than 12 characters is
				// cut to its first 11 plus "...". For example, a 15-character remark at index 0
				// becomes "1. " + 11 chars + "...", while a 12-character one stays whole.
				NodeList nodeList = Common.getNodeListByXMLAndTagName(recievexml,
						"remark");
				String[] arrayTitle = new String[nodeList.getLength()];

				for (int i = 0; i < nodeList.getLength(); i++) {
					String nodeInfo = "";
					Node node = nodeList.item(i);
					// An element with no children gives an empty title instead of a null.
					if (node.getChildNodes().getLength() != 0) {
						nodeInfo = node.getFirstChild().getNodeValue();
					}
					if (nodeInfo.length() > 12) {
						arrayTitle[i] = (i + 1) + ". "
								+ nodeInfo.substring(0, 11) + "...";
					} else {
						arrayTitle[i] = (i + 1) + ". " + nodeInfo;
					}
				}

				// The "id" elements are paired with the remarks by index. The row loop below runs
				// over the remark count, so fewer ids than remarks throws, the catch swallows it,
				// and no adapter is set.
				nodeList = Common.getNodeListByXMLAndTagName(recievexml, "id");
				String[] arrayValue = new String[nodeList.getLength()];

				for (int i = 0; i < nodeList.getLength(); i++) {
					String nodeInfo = "";
					Node node = nodeList.item(i);
					if (node.getChildNodes().getLength() != 0) {
						nodeInfo = node.getFirstChild().getNodeValue();
					}
					arrayValue[i] = nodeInfo;
				}

				// 生成动态数组，加入数据
				lstImageItem = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < arrayTitle.length; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemTitle", arrayTitle[i]);
					map.put("ItemValue", arrayValue[i]);
					lstImageItem.add(map);
				}

				// 生成适配器的Item和动态数组对应的元素
				SimpleAdapter saImageItems = new SimpleAdapter(this,
						lstImageItem, R.layout.listview_tasklist, new String[] {
								"ItemTitle", "ItemValue" }, new int[] {
								R.id.listview_tasklist_ItemTitle,
								R.id.listview_tasklist_ItemValue });
				// 添加并且显示
				setListAdapter(saImageItems);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * 加载好友列表List 1.访问服务器获得好友信息 2.根据返回的xml获取信息列表 3.显示好友信息列表
	 * 
	 * ***************************************************************
	 * ***************************************************************
	 * ***************************************************************
	 */
	public void initFriends() {
		try {
			String recievexml = Common.activityVisitInternetReturnXML(this,
					MyGpsUrl.getFriends(Memory.phoneID), null, null, true);

			if (!recievexml.equals("")) {
				// Each friend's phone number comes from the "username" elements. The "id" and
				// "realname" elements are paired with it by index.
				NodeList nodeList = Common.getNodeListByXMLAndTagName(recievexml,
						"username");
				String[] arrayTitle_Tel = new String[nodeList.getLength()];

				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					// An empty element has no first child, so it becomes "" instead of throwing.
					arrayTitle_Tel[i] = node.getFirstChild() == null ? ""
							: node.getFirstChild().getNodeValue();
				}

				nodeList = Common.getNodeListByXMLAndTagName(recievexml, "id");
				String[] arrayValue = new String[nodeList.getLength()];

				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					arrayValue[i] = node.getFirstChild() == null ? ""
							: node.getFirstChild().getNodeValue();
				}

				nodeList = Common.getNodeListByXMLAndTagName(recievexml, "realname");
				String[] arrayTitle_RealName = new String[nodeList.getLength()];

				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					arrayTitle_RealName[i] = node.getFirstChild() == null ? ""
							: node.getFirstChild().getNodeValue();

				}
				// 生成动态数组，加入数据
				lstImageItem = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < arrayTitle_Tel.length; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", R.drawable.friendicon);
					map.put("ItemTitle_RealName", arrayTitle_RealName[i]);
					// The number is stored behind a full-width colon prefix. onListItemClick and
					// onItemLongClick split on that same character to get the number back, so the
					// two must stay identical.
					map.put("ItemTitle_Tel", "Tel：" + arrayTitle_Tel[i]);
					map.put("ItemValue", arrayValue[i]);
					lstImageItem.add(map);
				}

				// 生成适配器的Item和动态数组对应的元素
				SimpleAdapter saImageItems = new SimpleAdapter(this,
						lstImageItem, R.layout.listview_friend, new String[] {
								"ItemImage", "ItemTitle_Tel",
								"ItemTitle_RealName", "ItemValue" }, new int[] {
								R.id.listview_friend_ItemImage,
								R.id.listview_friend_ItemTitle_Tel,
								R.id.listview_friend_ItemTitle_RealName,
								R.id.listview_friend_ItemValue });
				// 添加并且显示
				setListAdapter(saImageItems);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * 1.使用Memory类中的CurrentGeoPoint获取当前GPS位置 2.若Memory.flagLocation为true，则直接获取当前的GPS位置，
	 * 否则，获取默认的文化馆位置。 3.将当前位置的经度纬度显示在GPSTextView上
	 */
	private void GetGpsOnTime() {
		// Turns the E6 integer coordinates back into degrees, e.g. 114578739 / 1E6 = 114.578739.
		// It touches the view, so it runs only on the main thread: from onCreate, the label click,
		// or the showPosition handler.
		try {
			GeoPoint geoPoint;
			if (Memory.flagLocation) {
				geoPoint = Memory.currentGeoPoint;
				textViewPosition.setText("经度：" + (geoPoint.getLongitudeE6() / 1E6)
						+ "\n纬度：" + (geoPoint.getLatitudeE6() / 1E6));
			} else {
				textViewPosition.setText("无法获取当前的GPS信息\n请点击这里刷新GPS信息");
			}
		} catch (Exception e) {
			Common.println("Exception In GetGpsOnTime" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids MENU_TASK_LIST to MENU_EXIT must match the cases in onOptionsItemSelected.
		menu.add(0, MENU_TASK_LIST, 0, "任务列表").setIcon(R.drawable.task);
		menu.add(0, MENU_FRIEND_LIST, 1, "好友列表").setIcon(R.drawable.friend);
		menu.add(0, MENU_NAVIGATION, 2, "路径导航").setIcon(R.drawable.gpsnavigation);
		menu.add(0, MENU_SETTING, 3, "设置").setIcon(R.drawable.setting);
		menu.add(0, MENU_HIDE, 4, "隐藏").setIcon(R.drawable.hide);
		menu.add(0, MENU_EXIT, 5, "退出").setIcon(R.drawable.exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu switches mirror btnChange: they set listFlag first, because showLoading reads it
		// later through showListHandler.
		switch (item.getItemId()) {
		case MENU_TASK_LIST:
			listFlag = "1";
			showLoading();
			label_title.setText("我的任务列表");
			btnChange.setText("好友列表");
			break;
		case MENU_FRIEND_LIST:
			listFlag = "2";
			showLoading();
			btnChange.setText("任务列表");
			label_title.setText("我的朋友列表");
			break;
		case MENU_NAVIGATION:
			clickGpsNavigation();
			break;
		case MENU_SETTING:
			clickSetting();
			break;
		case MENU_HIDE:
			clickHide();
			break;
		case MENU_EXIT:
			clickExit();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
		// 菜单关闭后重建，使菜单可以再次打开
		invalidateOptionsMenu();
	}

	// 定位更新处理 (刷新位置用)
	private void processLocationUpdated(Location location) {
		// Location callbacks update the shared point and post to showPosition, which redraws the
		// label on the main thread.
		Memory.currentGeoPoint = Common.getGeoByLocation(location);
		showPosition.sendEmptyMessage(0);
	}

	// LocationListener监听器
	// 参数：地点提供者、监听器的最短时间间隔、监听器的最短距离间隔、监听器
	public final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) { // 位置发生改变后调用
			// 更新位置，使用handler处理机制
			if (location != null) {
				Memory.flagLocation = true;
				processLocationUpdated(location);
			} else {
				// A null location clears flagLocation. After that the label prompt and the timer
				// tasks treat the position as unknown.
				Memory.flagLocation = false;
			}

		}

		@Override
		public void onProviderDisabled(String provider) { // provider被disable时调用
		}

		@Override
		public void onProviderEnabled(String provider) { // provider被enable时调用
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// provider的在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		}
	};

	// 负责刷新列表的handler
	private Handler showListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// listFlag is read when the message is handled, one second after showLoading, not when
			// the button was pressed.
			if (listFlag.equals("1")) {
				InitMyTask();
			} else {
				initFriends();
			}
		}
	};

	// 负责界面更新的handler
	private Handler showPosition = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (Memory.flagLocation) {
				GetGpsOnTime();
			}
		}
	};

	// 发送GPS自动上传任务
	class GpsTask extends TimerTask {
		/* 自动上传给服务器(如果程序使用) */
		@Override
		public void run() {
			// Runs on the timer thread. It uploads only while Memory.flag is on and a fix exists;
			// otherwise the tick does nothing.
			if (Memory.flag) {
				if (Memory.flagLocation) {
					Common.activityVisitInternetReturnXML(
							Info.this,
							MyGpsUrl.sendGpsInfo(Memory.phoneID,
									Memory.currentGeoPoint), null, null, false);
					Common.println("SendGPSToServer");
				}
			}
		}
	}

	// 保存GPS到本地的任务
	class SaveGpsTask extends TimerTask {
		/* 保存本地数据库(如果程序使用) */
		@Override
		public void run() {
			// Both branches store the same record and append the point to Memory.list. They differ
			// only in the log tag.
			if (Memory.flag) {
				if (Memory.flagLocation) {
					DataEntity dataEntity = new DataEntity();
					dataEntity.setPhoneId(Memory.phoneID);
					// X holds the latitude and Y the longitude in degrees, as strings, e.g.
					// 38050186 becomes "38.050186"; Z is always "0".
					dataEntity.setX(String.valueOf(
							Memory.currentGeoPoint.getLatitudeE6() / 1E6));
					dataEntity.setY(String.valueOf(
							Memory.currentGeoPoint.getLongitudeE6() / 1E6));
					dataEntity.setZ("0");
					toDoDB.insertData(dataEntity);
					toDoDB.close();
					Common.println("GetGPSInDataBase_If");

					Memory.list.add(Memory.currentGeoPoint);
				} else {
					DataEntity dataEntity = new DataEntity();
					dataEntity.setPhoneId(Memory.phoneID);
					dataEntity.setX(String.valueOf(
							Memory.currentGeoPoint.getLatitudeE6() / 1E6));
					dataEntity.setY(String.valueOf(
							Memory.currentGeoPoint.getLongitudeE6() / 1E6));
					dataEntity.setZ("0");
					toDoDB.insertData(dataEntity);
					toDoDB.close();
					Common.println("GetGPSInDataBase_Else");
					Memory.list.add(Memory.currentGeoPoint);
				}
			}
		}
	}
	
	// 测试用：随机移动当前位置
	class TestMap extends TimerTask {

		@Override
		public void run() {
			try {
				if (Memory.flagLocation) {

					// Each axis takes a random sign and a step of 0 to 9999 microdegrees. For
					// example, latOper true with latTemp 2500 moves lat from 38.050186 to
					// 38.052686.
					latOper = random.nextBoolean();
					latTemp = random.nextInt(10000);
					lonOper = random.nextBoolean();
					lonTemp = random.nextInt(10000);

					if (latOper) {
						lat = lat + latTemp / 1E6;
					} else {
						lat = lat - latTemp / 1E6;
					}

					if (lonOper) {
						lon = lon + lonTemp / 1E6;
					} else {
						lon = lon - lonTemp / 1E6;
					}

					Common.println("lat " + lat);
					Common.println("lon " + lon);
					Common.println("Memory.List.Length " + Memory.list.size());
					// The (int) cast truncates the microdegree value toward zero before the point
					// is shared and the label is redrawn.
					Memory.currentGeoPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
					showPosition.sendEmptyMessage(0);
					Common.println("ShowAddressTimer");
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				textViewPosition.invalidate();
			}
		}

	};

	/* 功能：点击ListView后触发事件 任务列表时打开任务详情，好友列表时打开好友位置 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		int i;
		// In task mode every task id is gathered in list order and sent to TaskDetail together
		// with the tapped position and the fetched detail XML.
		if (listFlag == "1") {
			HashMap<String, Object> map = lstImageItem.get(position);

			String[] taskValues = new String[lstImageItem.size()];
			for (i = 0; i < taskValues.length; i++) {
				taskValues[i] = (String) lstImageItem.get(i).get("ItemValue");
			}

			String taskValue = (String) map.get("ItemValue");
			String recievexml = Common.activityVisitInternetReturnXML(this,
					MyGpsUrl.getTaskDetail(Memory.phoneID, taskValue), null,
					null, true);
			// An empty reply means nothing came back, so no screen is opened.
			if (recievexml.equals("")) {
				return;
			}

			Intent intent_TaskDetail = new Intent();
			intent_TaskDetail.setClass(Info.this, TaskDetail.class);

			Bundle bundle = new Bundle();
			bundle.putString("xml", recievexml);
			bundle.putString("currentTaskValue", taskValue);
			bundle.putInt("currentPosition", position);
			bundle.putStringArray("taskValues", taskValues);
			intent_TaskDetail.putExtras(bundle);

			startActivity(intent_TaskDetail);
		} else {
			HashMap<String, Object> map = lstImageItem.get(position);

			String taskValue = (String) map.get("ItemValue");
			String taskItem = (String) map.get("ItemTitle_Tel");

			// Index 1 after splitting on the full-width colon is the friend's phone number.
			taskItem = taskItem.split("：")[1];

			String recievexml = Common
					.activityVisitInternetReturnXML(this, MyGpsUrl.getFriendLocation(
							Memory.phoneID, taskValue), null, null, true);
			if (recievexml.equals("")) {
				return;
			}
			Intent intent_Position = new Intent();

			intent_Position.setClass(Info.this, PositionPoint.class);

			Bundle bundle = new Bundle();
			bundle.putString("xml", recievexml);
			// This "phoneID" extra carries the friend's number taken from the row label, not
			// Memory.phoneID.
			bundle.putString("phoneID", taskItem);
			intent_Position.putExtras(bundle);

			startActivity(intent_Position);
		}

	}

	private ProgressDialog processDialog;// 定义进度条对话框

	// 负责处理延迟任务的进度条对话框
	private void showLoading() {
		// The dialog appears on the main thread. A worker thread waits 1000 ms, then posts to
		// showListHandler, which does the reload on the main thread.
		processDialog = ProgressDialog.show(this, "请稍后...", "正在加载数据，请您稍后...");
		new Thread() {
			public void run() {
				try {
					sleep(1000);// 为了放大不断加载的效果，我们这里让这个程序sleep1秒。
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				showListHandler.sendEmptyMessage(0);
				processDialog.dismiss();// 更新结束后，就关闭进度条对话框。
			}
		}.start();// 启动这个线程
	}

	// 拨打电话监听器
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		// Only the friends list dials. Returning true in both modes consumes the long press, so no
		// ordinary click follows it.
		if (listFlag.equals("2")) {
			HashMap<String, Object> map = lstImageItem.get(position);
			String taskItem = (String) map.get("ItemTitle_Tel");
			taskItem = taskItem.split("：")[1];
			// ACTION_CALL places the call directly and needs the CALL_PHONE permission, unlike
			// ACTION_DIAL.
			Intent intent_Tel = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + taskItem));
			startActivity(intent_Tel);
		}
		return true;
	}

	// 当Setting返回信息后，调用此函数。
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 cancels both timers and builds new Timer and TimerTask objects, since
		// cancelled ones cannot be reused. It then reads the intervals again and reschedules. Any
		// other result code leaves the running timers as they are.
		switch (resultCode) {
		case 100:
			timerSaveGps.cancel();
			timerSendGps.cancel();
			timerSaveGps = new Timer();
			timerSendGps = new Timer();
			gps = new GpsTask();
			saveGps = new SaveGpsTask();
			/*
			 * 加载发送GPS计时器
			 */
			int sendTime = 300;
			Cursor cursor = toDoDB.selectConfigByColumn("ConfigType", "GPSTime",
					Memory.phoneID);
			if (cursor != null && cursor.moveToNext()) {
				sendTime = Integer.parseInt(cursor.getString(2));
			}
			cursor.close();
			toDoDB.close();
			sendTime = sendTime * 1000;
			timerSendGps.schedule(gps, 1, sendTime);

			/*
			 * 加载保存GPS计时器
			 */
			int saveTime = 120;
			cursor = toDoDB.selectConfigByColumn("ConfigType", "SaveGPSTime",
					Memory.phoneID);
			if (cursor != null && cursor.moveToNext()) {
				saveTime = Integer.parseInt(cursor.getString(2));
			}
			cursor.close();
			toDoDB.close();
			saveTime = saveTime * 1000;
			timerSaveGps.schedule(saveGps, 1, saveTime);

			Common.println("Return Value From Setting");
		}
	}

	public void setBeginRoot() {
		// Upsert for this phone: an existing row is updated through its id (column 0) and type
		// (column 1), and a missing one is inserted. It stores "flag" = "1" and "roogBeginTime" =
		// Memory.rootBeginTime.
		Cursor cursor = toDoDB.selectConfigByColumn("ConfigType", "flag",
				Memory.phoneID);
		if (cursor != null && cursor.moveToNext()) {
			ConfigEntity configEntity = new ConfigEntity();
			configEntity.setId(Integer.parseInt(cursor.getString(0)));
			configEntity.setConfigType(cursor.getString(1));
			configEntity.setConfigValue("1");
			toDoDB.updateConfig(configEntity);
		} else {
			ConfigEntity configEntity = new ConfigEntity();
			configEntity.setConfigType("flag");
			configEntity.setConfigValue("1");
			configEntity.setPhoneID(Memory.phoneID);
			toDoDB.insertConfig(configEntity);
		}
		cursor.close();
		toDoDB.close();

		cursor = toDoDB.selectConfigByColumn("ConfigType", "roogBeginTime",
				Memory.phoneID);
		if (cursor != null && cursor.moveToNext()) {
			ConfigEntity configEntity = new ConfigEntity();
			configEntity.setId(Integer.parseInt(cursor.getString(0)));
			configEntity.setConfigType(cursor.getString(1));
			configEntity.setConfigValue(Memory.rootBeginTime);
			toDoDB.updateConfig(configEntity);
		} else {
			ConfigEntity configEntity = new ConfigEntity();
			configEntity.setConfigType("roogBeginTime");
			configEntity.setConfigValue(Memory.rootBeginTime);
			configEntity.setPhoneID(Memory.phoneID);
			toDoDB.insertConfig(configEntity);
		}
		cursor.close();
		toDoDB.close();

	}

	public void beginProgram() {
		// Reads the stored values once, then resets them. Memory.flag becomes true only for "1",
		// and the row is then set to "0". Memory.rootBeginTime takes the stored time, and the row
		// is then cleared to "".
		Cursor cursor = toDoDB.selectConfigByColumn("ConfigType", "flag",
				Memory.phoneID);
		if (cursor != null && cursor.moveToNext()) {
			Memory.flag = cursor.getString(2).equals("1");

			ConfigEntity configEntity = new ConfigEntity();
			configEntity.setId(Integer.parseInt(cursor.getString(0)));
			configEntity.setConfigType(cursor.getString(1));
			configEntity.setConfigValue("0");
			toDoDB.updateConfig(configEntity);
		} else {
			// With no row, the Memory values stay as they are and a row holding the reset value is
			// inserted.
			ConfigEntity configEntity = new ConfigEntity();
			configEntity.setConfigType("flag");
			configEntity.setConfigValue("0");
			configEntity.setPhoneID(Memory.phoneID);
			toDoDB.insertConfig(configEntity);
		}
		cursor.close();
		toDoDB.close();

		cursor = toDoDB.selectConfigByColumn("ConfigType", "roogBeginTime",
				Memory.phoneID);
		if (cursor != null && cursor.moveToNext()) {
			Memory.rootBeginTime = cursor.getString(2);

			ConfigEntity configEntity = new ConfigEntity();
			configEntity.setId(Integer.parseInt(cursor.getString(0)));
			configEntity.setConfigType(cursor.getString(1));
			configEntity.setConfigValue("");
			toDoDB.updateConfig(configEntity);
		} else {
			ConfigEntity configEntity = new ConfigEntity();
			configEntity.setConfigType("roogBeginTime");
			configEntity.setConfigValue("");
			configEntity.setPhoneID(Memory.phoneID);
			toDoDB.insertConfig(configEntity);
		}
		cursor.close();
		toDoDB.close();
	}
}
