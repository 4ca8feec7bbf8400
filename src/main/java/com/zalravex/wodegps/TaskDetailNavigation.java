/*
 * Offers three navigation choices between the current position and a track's first and end points,
 * all passed in as latitude and longitude strings in the intent extras. initListView builds one
 * row per choice, current to first, current to end and first to end, each holding its start and
 * end coordinates. Tapping a row turns those strings into GeoPoints, builds a Google Maps
 * navigation URL through MyGpsUrl and hands it to an ACTION_VIEW intent for whichever app handles
 * it.
 */
package com.zalravex.wodegps;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.maps.GeoPoint;
import com.zalravex.wodegps.util.Common;
import com.zalravex.wodegps.util.MyGpsUrl;
import com.zalravex.wodegps.util.ToDoDB;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskDetailNavigation extends ListActivity {

	private Button btnClose;
	private ArrayList<String> list = new ArrayList<String>();
	private GeoPoint firstGeoPoint;
	private GeoPoint endGeoPoint;
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private ToDoDB toDoDB;
	private String firstLat = "";
	private String firstLon = "";
	private String endLat = "";
	private String endLon = "";
	private String curLat = "";
	private String curLon = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.taskdetailnavigation);
		toDoDB = new ToDoDB(this);
		btnClose = (Button) findViewById(R.id.taskdetailnavigation_btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The caller must supply extras: getExtras returns null otherwise and the next line
		// throws. A missing key only gives null.
		Bundle bundle = getIntent().getExtras();
		firstLat = bundle.getString("FirstLat");
		firstLon = bundle.getString("FirstLon");
		curLat = bundle.getString("CurLat");
		curLon = bundle.getString("CurLon");
		endLat = bundle.getString("EndLat");
		endLon = bundle.getString("EndLon");
		initListView();
	}

	private void initListView() {
		// Rows keep the order current to first, current to end, first to end; onListItemClick
		// finds them by position.
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemTitle", "从当前位置前往起点");
		map.put("ItemValue_First_lat", curLat);
		map.put("ItemValue_First_lon", curLon);
		map.put("ItemValue_End_lat", firstLat);
		map.put("ItemValue_End_lon", firstLon);
		lstImageItem.add(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemTitle", "从当前位置前往终点");
		map1.put("ItemValue_First_lat", curLat);
		map1.put("ItemValue_First_lon", curLon);
		map1.put("ItemValue_End_lat", endLat);
		map1.put("ItemValue_End_lon", endLon);
		lstImageItem.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemTitle", "从起点前往终点");
		map2.put("ItemValue_First_lat", firstLat);
		map2.put("ItemValue_First_lon", firstLon);
		map2.put("ItemValue_End_lat", endLat);
		map2.put("ItemValue_End_lon", endLon);
		lstImageItem.add(map2);

		// The from keys and the to view IDs pair up by index, so each map value appears in the
		// matching text view.
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.listview_choicenavigation,
				new String[] { "ItemTitle", "ItemValue_First_lat",
						"ItemValue_First_lon", "ItemValue_End_lat",
						"ItemValue_End_lon" },
				new int[] { R.id.listview_taskdetailnavigation_ItemTitle,
						R.id.listview_taskdetailnavigation_ItemValue_First_lat,
						R.id.listview_taskdetailnavigation_ItemValue_First_lon,
						R.id.listview_taskdetailnavigation_ItemValue_End_lat,
						R.id.listview_taskdetailnavigation_ItemValue_End_lon, });
		setListAdapter(saImageItems);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {

		// position indexes lstImageItem directly, since the adapter shows exactly these three
		// rows.
		HashMap<String, Object> map = lstImageItem.get(position);
		// Degrees become microdegrees, e.g. "39.915" * 1e6 gives 39915000. The cast truncates
		// toward zero. A null value throws NullPointerException, and a non-numeric one throws
		// NumberFormatException.
		firstGeoPoint = new GeoPoint((int) (Double.parseDouble(map.get(
				"ItemValue_First_lat").toString()) * 1e6),
				(int) (Double.parseDouble(map
						.get("ItemValue_First_lon").toString()) * 1e6));
		endGeoPoint = new GeoPoint((int) (Double.parseDouble(map
				.get("ItemValue_End_lat").toString()) * 1e6),
				(int) (Double.parseDouble(map.get("ItemValue_End_lon")
						.toString()) * 1e6));
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Both points go back through Common.GeoPointToString before MyGpsUrl builds the URL.
		intent.setData(Uri.parse(MyGpsUrl.getGoogleMapNavigation(Common
				.GeoPointToString(firstGeoPoint), Common
				.GeoPointToString(endGeoPoint))));
		startActivity(intent);
	}
}
