package com.zalravex.wodegps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.zalravex.wodegps.util.Common;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.MyGpsUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class InfoListsTest extends AppTestBase {

	/**
	 * The second remark is longer than 12 characters, so its first 11, 任务说明：把这批货物送, are kept and
	 * "..." is added; each row starts with its 1-based number.
	 */
	private static final String TASKS = "1. 送货：仓库a |2. 任务说明：把这批货物送... |3. 取件：客户b |";

	/** The shown text of the given views of every row, fields ended by " ", rows by "|". */
	private static String rows(ListActivity a, int... ids) {
		// Builds a fresh view for each position with no recycled view, so rows off screen are read
		// too; e.g. two rows with two fields give "a b |c d |".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getListAdapter().getCount(); i++) {
			View row = a.getListAdapter().getView(i, null, a.getListView());
			for (int id : ids) {
				sb.append(((TextView) row.findViewById(id)).getText()).append(' ');
			}
			sb.append('|');
		}
		return sb.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void tap(ListActivity a, int position) {
		// Goes through the ListView's item click handling, as a real tap would.
		shadowOf(a.getListView()).performItemClick(position);
	}

	private static void assertTasks(Info info) {
		assertEquals(TASKS, rows(info, R.id.listview_tasklist_ItemTitle));
		assertEquals("我的任务列表", text(info, R.id.labelTask));
		assertEquals("好友列表", text(info, R.id.btnChange));
	}

	/**
	 * Opens Info on the task list, then switches to friends with btnChange.
	 */
	private static Info friends() throws Exception {
		Info info = openInfo();
		info.findViewById(R.id.btnChange).performClick();
		settle(1300);
		return info;
	}

	private static TaskDetail detail(Info info, int task) {
		// A tap on a task row starts TaskDetail, which follow then opens from the started intent.
		tap(info, task);
		return follow(info, TaskDetail.class);
	}

	private static boolean enabled(Activity a, int id) {
		return a.findViewById(id).isEnabled();
	}

	private static void assertCall(Activity a, String number) {
		// Takes the next started activity off the queue, so each call checks a different one.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	/** Numbered remarks on open and after menu 任务列表; past 12 characters cut to 11 and "...". */
	@Test
	public void taskList() throws Exception {
		Info info = openInfo();
		assertTasks(info);
		// The second menu item, 好友列表, changes the label; the first, 任务列表, brings back the same
		// tasks.
		shadowOf(info).clickMenuItem(Menu.FIRST + 1);
		settle(1300);
		assertEquals("我的朋友列表", text(info, R.id.labelTask));
		shadowOf(info).clickMenuItem(Menu.FIRST);
		settle(1300);
		assertTasks(info);
	}

	/** btnChange shows each friend's icon, "Tel：number" and real name, and switches back. */
	@Test
	public void friendList() throws Exception {
		Info info = friends();
		assertEquals("Tel：13900000001 李四 |Tel：15800000002 王五 |", rows(info,
				R.id.listview_friend_ItemTitle_Tel, R.id.listview_friend_ItemTitle_RealName));
		ImageView icon = info.getListAdapter().getView(0, null, info.getListView())
				.findViewById(R.id.listview_friend_ItemImage);
		// Checks the icon by the drawable resource it was created from.
		assertEquals(R.drawable.friendicon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("我的朋友列表", text(info, R.id.labelTask));
		assertEquals("任务列表", text(info, R.id.btnChange));
		// btnChange toggles: its text names the list that a tap shows next.
		info.findViewById(R.id.btnChange).performClick();
		settle(1300);
		assertTasks(info);
	}

	/** A task's "名称：值" rows and date; Next/Prev walk the list, off at the ends; Close. */
	@Test
	public void taskDetail() throws Exception {
		TaskDetail first = detail(openInfo(), 0);
		assertEquals("送货： 仓库a |起点： 仓库 |终点： 车站 |注册时间： 2010-04-20 |货物： 电器 |数量： 20 |",
				rows(first, R.id.listview_taskdetail_ItemTitle, R.id.listview_taskdetail_ItemValue));
		// First task, so Prev is off.
		assertFalse(enabled(first, R.id.TaskDetail_btnPrev));
		assertTrue(enabled(first, R.id.TaskDetail_btnNext));
		// Next finishes this screen and starts another TaskDetail for the next task, so each step
		// is followed from the old activity.
		first.findViewById(R.id.TaskDetail_btnNext).performClick();
		assertTrue(first.isFinishing());
		TaskDetail second = follow(first, TaskDetail.class);
		String remark = "任务说明： 把这批货物送到石家庄火车站东广场 |";
		// Only the first row, the full remark, is compared.
		assertTrue(rows(second, R.id.listview_taskdetail_ItemTitle,
				R.id.listview_taskdetail_ItemValue).startsWith(remark));
		assertTrue(enabled(second, R.id.TaskDetail_btnPrev));
		assertTrue(enabled(second, R.id.TaskDetail_btnNext));
		second.findViewById(R.id.TaskDetail_btnNext).performClick();
		TaskDetail third = follow(second, TaskDetail.class);
		assertTrue(enabled(third, R.id.TaskDetail_btnPrev));
		// Last of the three tasks, so Next is off.
		assertFalse(enabled(third, R.id.TaskDetail_btnNext));
		// Prev from the third task leads back to the second.
		third.findViewById(R.id.TaskDetail_btnPrev).performClick();
		assertTrue(third.isFinishing());
		TaskDetail back = follow(third, TaskDetail.class);
		assertTrue(rows(back, R.id.listview_taskdetail_ItemTitle,
				R.id.listview_taskdetail_ItemValue).startsWith(remark));
		back.findViewById(R.id.TaskDetail_btnClose).performClick();
		assertTrue(back.isFinishing());
	}

	/** An empty real name and a short date still show the friend and the task. */
	@Test
	public void emptyNameAndShortDateShown() throws Exception {
		Info info = openInfo();
		// Changing the phone ID after opening makes the next load fetch user 15800000002's data,
		// which holds a short date and a friend without a real name.
		Memory.phoneID = "15800000002";
		shadowOf(info).clickMenuItem(Menu.FIRST);
		settle(1300);
		// The short date is shown as stored.
		assertEquals("短日期： 测试 |起点： 甲 |终点： 乙 |注册时间： 2010-4-2 |货物： 电器 |", rows(detail(info, 0),
				R.id.listview_taskdetail_ItemTitle, R.id.listview_taskdetail_ItemValue));
		info.findViewById(R.id.btnChange).performClick();
		settle(1300);
		// Two spaces: the empty name, then the field separator.
		assertEquals("Tel：13700000003  |", rows(info,
				R.id.listview_friend_ItemTitle_Tel, R.id.listview_friend_ItemTitle_RealName));
	}

	/** Rule: Navigation is off without a position fix and for a task with a blank coordinate. */
	@Test
	public void navigationNeedsFixAndCoordinates() throws Exception {
		Info info = openInfo();
		// With no fix yet, Navigation is off even for a task with coordinates.
		assertFalse(enabled(detail(info, 0), R.id.TaskDetail_btnNavigation));
		setFix(38.05, 114.52);
		// Tapping the position label makes Info take the new fix.
		info.findViewById(R.id.labelPosition).performClick();
		assertTrue(enabled(detail(info, 0), R.id.TaskDetail_btnNavigation));
		// Task index 2 has a blank coordinate.
		assertFalse(enabled(detail(info, 2), R.id.TaskDetail_btnNavigation));
	}

	/** Three routes; "to the end point" opens the directions from the position to the task's end. */
	@Test
	public void routeChoice() throws Exception {
		setFix(38.0425, 114.5217);
		TaskDetail detail = detail(openInfo(), 0);
		detail.findViewById(R.id.TaskDetail_btnNavigation).performClick();
		TaskDetailNavigation routes = follow(detail, TaskDetailNavigation.class);
		assertEquals("从当前位置前往起点 |从当前位置前往终点 |从起点前往终点 |",
				rows(routes, R.id.listview_taskdetailnavigation_ItemTitle));
		// Second row: from the current position to the end point.
		tap(routes, 1);
		Intent view = shadowOf(routes).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The expected start is what Common.getGeoByLocation makes of the same fix, the way the
		// app converts it.
		GeoPoint here = Common.getGeoByLocation(location(38.0425, 114.5217));
		assertEquals(MyGpsUrl.getGoogleMapNavigation(Common.GeoPointToString(here),
				Common.GeoPointToString(new GeoPoint(38060000, 114550000))), view.getDataString());
	}

	/** A friend's reported position centres the map, with address and time; call; street/satellite. */
	@Test
	public void friendPosition() throws Exception {
		GeoPoint museum = new GeoPoint(38042500, 114521700);
		// Reports a position as friend 15800000002 before the list loads, so PositionPoint finds
		// one.
		Common.processInternetGetXml(MyGpsUrl.sendGpsInfo("15800000002", museum), null, null);
		Info info = friends();
		// Row 1 is the second friend, 15800000002.
		tap(info, 1);
		PositionPoint point = follow(info, PositionPoint.class);
		MapView map = point.findViewById(R.id.positionPoint_MapView);
		assertEquals(museum.getLatitudeE6(), map.getMapCenter().getLatitudeE6());
		assertEquals(museum.getLongitudeE6(), map.getMapCenter().getLongitudeE6());
		assertEquals(1, map.getOverlays().size());
		List<String> drawn = new ArrayList<String>();
		// A Canvas that records each drawText call, so the marker's texts can be checked without
		// reading pixels.
		map.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		// Three texts: the address, the place name and the report time.
		assertEquals(3, drawn.size());
		assertEquals(Arrays.asList("河北省石家庄市长安区东大街4号", "河北博物院"), drawn.subList(0, 2));
		// Only the time's format is checked, since the test does not fix its value.
		assertTrue(drawn.get(2), drawn.get(2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		point.findViewById(R.id.positionPoint_btnCall).performClick();
		assertCall(point, "15800000002");
		Button street = point.findViewById(R.id.positionPoint_btnStreet);
		// Each tap swaps street and satellite view and relabels the button with the view it would
		// switch to next.
		street.performClick();
		assertTrue(map.isSatellite());
		assertFalse(map.isStreetView());
		assertEquals("街道视图", street.getText().toString());
		street.performClick();
		assertFalse(map.isSatellite());
		assertTrue(map.isStreetView());
		assertEquals("卫星视图", street.getText().toString());
	}

	/** Rule: a friend the server has no position for gets "没有坐标！" and no target. */
	@Test
	public void friendWithoutPosition() throws Exception {
		// No position was sent for this friend in this test.
		Info info = friends();
		tap(info, 1);
		PositionPoint point = follow(info, PositionPoint.class);
		// The message comes up as PositionPoint opens.
		assertEquals("没有坐标！", dialogMessage());
		assertTrue(((MapView) point.findViewById(R.id.positionPoint_MapView)).getOverlays().isEmpty());
	}

	/** A long-press on a friend dials the number; in the task list it starts nothing. */
	@Test
	public void callFriend() throws Exception {
		Info info = openInfo();
		ListView list = info.getListView();
		// Calls the long-click listener directly; in the task list, row 0 starts no activity.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertNull(shadowOf(info).getNextStartedActivity());
		info.findViewById(R.id.btnChange).performClick();
		settle(1300);
		// The same listener after the switch: row 0 is the first friend, so it dials that number.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertCall(info, "13900000001");
	}
}
