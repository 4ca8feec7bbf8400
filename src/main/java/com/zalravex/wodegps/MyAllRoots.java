/*
 * Lists every route stored for Memory.phoneID and opens GpsHistory for the one tapped. onCreate
 * copies column 0 of each row into list and closes the database. initListViewRoots then turns each
 * value into a title and a value for the adapter, and a tap passes that value on as the
 * rootBeginTime extra.
 */
package com.zalravex.wodegps;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.ToDoDB;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAllRoots extends ListActivity {

	private Button btnClose;
	private ToDoDB toDoDB;
	/**
	 * Filled once in onCreate before initListViewRoots runs; an empty query gives an empty list.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private ArrayList<HashMap<String, Object>> lstImageItem;

	private TelephonyManager telMgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myallroots);
		toDoDB = new ToDoDB(this);
		btnClose = (Button) this.findViewById(R.id.myallroots_btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyAllRoots.this.finish();
			}

		});

		Cursor cursor = toDoDB.selectAllRootsByPhoneID(Memory.phoneID);
		while (cursor != null && cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		toDoDB.close();
		initListViewRoots();
	}

	private void initListViewRoots() {

		lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The title is only for display; ItemValue keeps the raw column value that the click
			// handler passes on.
			map.put("ItemTitle", list.get(i) + "开始的记录");
			map.put("ItemValue", list.get(i));
			lstImageItem.add(map);
		}

		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem, R.layout.listview_myallroots,
				new String[] { "ItemTitle", "ItemValue" }, new int[] {
						R.id.listview_myallroots_ItemTitle,
						R.id.listview_myallroots_ItemValue }); // 第五个参数由XML文件里面的组件ID组成
		setListAdapter(saImageItems);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions follow lstImageItem, which keeps the query's row order.
		String rootBeginTime = (String) lstImageItem.get(position).get(
				"ItemValue");
		Intent intent_GpsHistory = new Intent();
		intent_GpsHistory.setClass(MyAllRoots.this, GpsHistory.class);
		Bundle bundle = new Bundle();
		bundle.putString("rootBeginTime", rootBeginTime);
		intent_GpsHistory.putExtras(bundle);
		MyAllRoots.this.startActivity(intent_GpsHistory);
	}
}
