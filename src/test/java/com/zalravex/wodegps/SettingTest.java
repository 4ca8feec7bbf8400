package com.zalravex.wodegps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalravex.wodegps.entity.DataEntity;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.ToDoDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SettingTest extends AppTestBase {

	/** Menu 设置 opens Setting with the defaults; Clear deletes only the phone's tracks; Submit stores and returns 100. */
	@Test
	public void settingFromInfoMenu() {
		// Tracks are stored for two numbers so the test can show that Clear removes only the
		// current phone's rows.
		Info info = openInfo();
		track(PHONE);
		track("13900000001");
		Setting setting = openSetting(info);
		// These default positions are what Submit turns into the stored values below: position 4
		// of the time spinner becomes "300" and position 3 of the save spinner becomes "120".
		assertEquals(4, spinner(setting, R.id.Setting_txtTime).getSelectedItemPosition());
		assertEquals(3, spinner(setting, R.id.Setting_txtSaveGpsTime).getSelectedItemPosition());
		click(setting, R.id.Setting_btnClear);
		assertEquals("清除路径信息成功！", dialogMessage());
		assertEquals(0, tracks(PHONE));
		assertEquals(1, tracks("13900000001"));
		click(setting, R.id.Setting_btnSubmit);
		assertEquals("300", config("GPSTime"));
		assertEquals("120", config("SaveGPSTime"));
		assertEquals("1", config("SaveDays"));
		assertEquals("自动（推荐）", config("LinkType"));
		assertTrue(setting.isFinishing());
		// 100 is the result code here and also the request code Info uses in openSetting, so Info
		// can tell this result apart.
		assertEquals(100, shadowOf(setting).getResultCode());
	}

	/** Submit updates the existing row (one per type) and reopening selects the stored values. */
	@Test
	public void submitUpdatesRowAndReopenSelectsIt() {
		// Setting is built without Info here, so the phone id it stores under is set by hand.
		Memory.phoneID = PHONE;
		storeConfig("GPSTime", "60");
		storeConfig("SaveDays", "3");
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		// Stored values are mapped back to spinner positions on open: GPSTime "60" selects
		// position 2, and SaveDays "3" also selects position 2.
		assertEquals(2, spinner(setting, R.id.Setting_txtTime).getSelectedItemPosition());
		assertEquals(2, spinner(setting, R.id.Setting_txtDays).getSelectedItemPosition());
		spinner(setting, R.id.Setting_txtLinkType).setSelection(3);
		spinner(setting, R.id.Setting_txtTime).setSelection(5);
		spinner(setting, R.id.Setting_txtSaveGpsTime).setSelection(0);
		// Runs the selection callbacks that the spinners post, so Submit reads the new positions.
		idle();
		click(setting, R.id.Setting_btnSubmit);
		// config() returns one value, so Submit updated the existing rows; a second row would have
		// shown as "60,600". Position 5 stores "600", SaveDays keeps "3", and link position 3
		// stores "CMNET".
		assertEquals("600", config("GPSTime"));
		assertEquals("3", config("SaveDays"));
		assertEquals("CMNET", config("LinkType"));
		// A fresh Setting must select the positions it just stored, which checks the
		// value-to-position mapping in both directions.
		setting = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals(3, spinner(setting, R.id.Setting_txtLinkType).getSelectedItemPosition());
		assertEquals(5, spinner(setting, R.id.Setting_txtTime).getSelectedItemPosition());
		assertEquals(0, spinner(setting, R.id.Setting_txtSaveGpsTime).getSelectedItemPosition());
	}

	/** Result 100 makes Info reschedule its save timer with the stored interval. */
	@Test
	public void result100ReschedulesInfoTimers() throws Exception {
		setFix(38.05, 114.58);
		Info info = openInfo();
		Setting setting = openSetting(info);
		click(setting, R.id.Setting_btnSubmit);
		Thread.sleep(100);
		// Submit stored the spinner's save interval; overwriting it with 1 makes the timer that
		// Info reschedules fire about every second.
		db().execSQL("UPDATE Config SET ConfigValue='1' WHERE ConfigType='SaveGPSTime'");
		// Memory.flag is true while a track is being recorded (see TrackTest), so the timer stores
		// rows.
		Memory.flag = true;
		// Passes Setting's result to Info the way the framework would; Robolectric matches
		// setting.getIntent() to the request Info started in order to find request code 100.
		shadowOf(info).receiveResult(setting.getIntent(), shadowOf(setting).getResultCode(),
				shadowOf(setting).getResultIntent());
		// Two and a half seconds at a one-second interval allow at least two saves; the check uses
		// >= because timer timing is loose.
		Thread.sleep(2500);
		long rows = tracks(PHONE);
		assertTrue("rows " + rows, rows >= 2);
	}

	/** SettingBack shows the stored values, stores good ones (bounds included) and finishes. */
	@Test
	public void settingBackLoadsAndSaves() {
		Memory.phoneID = PHONE;
		storeConfig("GPSTime", "600");
		// The text field shows the stored "600". The values submitted next are the bounds 60 and
		// 3600 and 5 days, all of which must be accepted.
		SettingBack back = Robolectric.buildActivity(SettingBack.class).setup().get();
		assertEquals("600", ((EditText) back.findViewById(R.id.Setting_txtTime)).getText().toString());
		submitBack(back, "60", "5", "3600");
		assertEquals("60", config("GPSTime"));
		assertEquals("5", config("SaveDays"));
		assertEquals("3600", config("SaveGPSTime"));
		assertTrue(back.isFinishing());
	}

	/** Each bad value shows its message and keeps SettingBack open. */
	@Test
	public void settingBackRejections() {
		Memory.phoneID = PHONE;
		SettingBack back = Robolectric.buildActivity(SettingBack.class).setup().get();
		// Each case has one bad field and keeps the other two valid, so exactly one message is
		// expected. The first three cases cover the report interval, the next two the keep-days
		// and the last three the save interval.
		String[][] cases = { { "abc", "1", "120", "报告我的位置间隔必须是数字！" },
				{ "59", "1", "120", "报告我的位置间隔必须大于60秒！" },
				{ "3601", "1", "120", "报告我的位置间隔必须小于3600秒！" },
				{ "300", "x", "120", "路径信息保存时间必须是数字！" },
				{ "300", "6", "120", "路径信息保存时间必须小于5天！" },
				{ "300", "1", "y", "路径信息保存间隔必须是数字！" },
				{ "300", "1", "59", "路径信息保存间隔必须大于60秒！" },
				{ "300", "1", "3601", "路径信息保存间隔必须小于3600秒！" } };
		for (String[] c : cases) {
			submitBack(back, c[0], c[1], c[2]);
			assertEquals(c[3], dialogMessage());
			assertFalse(c[3], back.isFinishing());
		}
		// No case passed validation, so nothing was stored, and group_concat over zero rows
		// returns null.
		assertNull(config("SaveGPSTime"));
	}

	private static Setting openSetting(Info info) {
		// Menu.FIRST + 3 is the 设置 item. Setting is then built from the very intent Info started,
		// so any extras Info put in reach it.
		shadowOf(info).clickMenuItem(Menu.FIRST + 3);
		IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(100, request.requestCode);
		assertEquals(Setting.class.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(Setting.class, request.intent).setup().get();
	}

	private static Spinner spinner(Activity activity, int id) {
		return (Spinner) activity.findViewById(id);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Fills all three fields before each submit, so a value left from an earlier case cannot
	 * decide the result.
	 */
	private static void submitBack(SettingBack back, String time, String days, String saveTime) {
		((EditText) back.findViewById(R.id.Setting_txtTime)).setText(time);
		((EditText) back.findViewById(R.id.Setting_txtDays)).setText(days);
		((EditText) back.findViewById(R.id.Setting_txtSaveGpsTime)).setText(saveTime);
		click(back, R.id.Setting_btnSubmit);
	}

	private SQLiteDatabase db() {
		return new ToDoDB(context).getWritableDatabase();
	}

	/** The phone's values of a type, comma-joined: one value means one row. */
	private String config(String type) {
		// group_concat over no matching rows yields NULL, so a type with no stored value returns
		// null.
		return DatabaseUtils.stringForQuery(db(), "SELECT group_concat(ConfigValue) FROM Config"
				+ " WHERE ConfigType=? AND PhoneID=?", new String[] { type, PHONE });
	}

	private long tracks(String phone) {
		return DatabaseUtils.queryNumEntries(db(), "Data", "PhoneID=?", new String[] { phone });
	}

	/**
	 * Only the phone id is set, which is enough for tracks() and for the Clear test.
	 */
	private void track(String phone) {
		DataEntity data = new DataEntity();
		data.setPhoneId(phone);
		new ToDoDB(context).insertData(data);
	}
}
