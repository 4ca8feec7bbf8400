package com.zalravex.wodegps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.zalravex.wodegps.entity.DataEntity;
import com.zalravex.wodegps.util.Const;
import com.zalravex.wodegps.util.ToDoDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MapTest extends AppTestBase {

	private static final String VERSION = Const.currentVersion;

	@After
	public void resetVersion() {
		Const.currentVersion = VERSION;
	}

	private static Map open() {
		return Robolectric.buildActivity(Map.class).setup().get();
	}

	private static void login(Map map, String user, String password) {
		((EditText) map.findViewById(R.id.txtUserName)).setText(user);
		((EditText) map.findViewById(R.id.txtPassword)).setText(password);
		map.findViewById(R.id.btnLogin).performClick();
	}

	private String config(String type) {
		try (Cursor c = new ToDoDB(context).selectConfigByColumn("ConfigType", type, PHONE)) {
			return c.moveToNext() ? c.getString(2) : null;
		}
	}

	private static String daysAgo(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -days);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** The SIM's number fills the user field; a matching server version gives no warning. */
	@Test
	public void startShowsSimNumber() throws Exception {
		setSim(PHONE);
		Map map = open();
		settle(800);
		assertEquals(PHONE, ((EditText) map.findViewById(R.id.txtUserName)).getText().toString());
		assertNull(dialogMessage());
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	/** Another server version is warned of, and login is then refused. */
	@Test
	public void outdatedVersionWarnsAndBlocksLogin() throws Exception {
		setSim(PHONE);
		Const.currentVersion = "beta 0.9";
		Map map = open();
		settle(800);
		assertEquals("您的客户端软件不是最新的版本请立即到官方网站下载最新版本！", dialogMessage());
		login(map, PHONE, "secret");
		settle(1300);
		assertEquals("您的客户端软件不是最新的版本请立即到官方网站下载最新版本，当您将客户端软件升级到最新版本时，才能登陆！",
				dialogMessage());
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	/** Track rows older than SaveDays are deleted when the login screen opens. */
	@Test
	public void startDeletesTrackRowsOlderThanSaveDays() throws Exception {
		setSim(PHONE);
		ToDoDB db = new ToDoDB(context);
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			DataEntity row = new DataEntity();
			row.setPhoneId(PHONE);
			row.setX("38.0");
			row.setY("114.5");
			row.setZ("0");
			ids.add(db.insertData(row));
		}
		String[] times = { daysAgo(10), daysAgo(2) };
		for (int i = 0; i < times.length; i++) {
			new ToDoDB(context).getWritableDatabase().execSQL("UPDATE Data SET Time = ? WHERE _Id = ?",
					new Object[] { times[i], ids.get(i) });
		}
		storeConfig("SaveDays", "3");
		open();
		Cursor c = new ToDoDB(context).selectDataByPhoneID(PHONE);
		List<Long> left = new ArrayList<>();
		while (c.moveToNext()) {
			left.add(c.getLong(0));
		}
		c.close();
		assertEquals(ids.subList(1, 3), left);
	}

	/** A stored password logs in by itself only when SavePassword is "true". */
	@Test
	public void storedPasswordLogsInWhenSavePasswordIsTrue() throws Exception {
		setSim(PHONE);
		storeConfig("Password", "secret");
		Map map = open();
		assertNull(shadowOf(map).getNextStartedActivity());
		storeConfig("SavePassword", "true");
		map = open();
		follow(map, Info.class);
		assertTrue(map.isFinishing());
	}

	/** Empty user name, empty password and a non-mobile number are refused before login. */
	@Test
	public void loginChecksUserNameAndPassword() throws Exception {
		Map map = open();
		login(map, "", "secret");
		assertEquals("请填写用户名！", dialogMessage());
		login(map, PHONE, "");
		assertEquals("请填写密码！", dialogMessage());
		login(map, "12800000000", "secret");
		assertEquals("您输入的手机号码不正确！", dialogMessage());
		settle(1300);
		assertEquals("您输入的手机号码不正确！", dialogMessage());
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	/** The right password opens Info and, ticked, stores the password and SavePassword. */
	@Test
	public void rightPasswordOpensInfoAndStoresPassword() throws Exception {
		setSim(PHONE);
		Map map = open();
		map.findViewById(R.id.Map_chkSavePassword).performClick();
		login(map, PHONE, "secret");
		settle(1300);
		follow(map, Info.class);
		assertTrue(map.isFinishing());
		assertEquals("secret", config("Password"));
		assertEquals("true", config("SavePassword"));
	}

	/** A wrong password is refused, also typed again on a new login screen, and not stored. */
	@Test
	public void wrongPasswordRefusedAlsoOnNewScreen() throws Exception {
		setSim(PHONE);
		for (int i = 0; i < 2; i++) {
			Map map = open();
			settle(300);
			login(map, PHONE, "wrong");
			settle(1300);
			assertEquals("您的密码不能通过验证！", dialogMessage());
			assertNull(shadowOf(map).getNextStartedActivity());
			assertFalse(map.isFinishing());
		}
		assertNull(config("Password"));
		assertNull(config("SavePassword"));
	}

	/** A password with a space and "#" reaches the server as typed. */
	@Test
	public void passwordWithReservedCharactersLogsIn() throws Exception {
		Map map = open();
		login(map, "13700000003", "my pw#4");
		settle(1300);
		follow(map, Info.class);
	}

	/** A login with the box unticked ends the saved automatic login. */
	@Test
	public void untickedLoginEndsAutoLogin() throws Exception {
		setSim(PHONE);
		storeConfig("Password", "old");
		storeConfig("SavePassword", "true");
		Map map = open();
		assertEquals("您的密码不能通过验证！", dialogMessage());
		login(map, PHONE, "secret");
		settle(1300);
		follow(map, Info.class);
		assertEquals("secret", config("Password"));
		assertNull(shadowOf(open()).getNextStartedActivity());
	}

	/** Register opens the server's registration page for the SIM's number in the browser. */
	@Test
	public void registerOpensRegistrationPage() {
		setSim(PHONE);
		Map map = open();
		map.findViewById(R.id.Map_btnReg).performClick();
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(server.address() + "/wap/RegisteredUser/" + PHONE, intent.getDataString());
	}

	/** Help opens Help, whose close button returns. */
	@Test
	public void helpOpensAndCloses() {
		Map map = open();
		map.findViewById(R.id.Map_btnHelp).performClick();
		Help help = follow(map, Help.class);
		help.findViewById(R.id.help_btnClose).performClick();
		assertTrue(help.isFinishing());
	}
}
