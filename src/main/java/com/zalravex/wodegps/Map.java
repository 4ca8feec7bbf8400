/*
 * Runs the login screen: it puts the SIM line number into the user name field, checks the client
 * version in a background thread, deletes cached data older than the configured number of days,
 * and restores a stored password, logging in at once when auto-login is saved. A login click
 * checks the fields and stores the save-password choice on the UI thread. Meanwhile a worker
 * thread waits one second and posts to handlerBegin, which calls login(). The version thread and
 * login() share isCurrentVer and nodeList, and config rows are keyed by the static Memory.phoneID.
 */
package com.zalravex.wodegps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalravex.wodegps.entity.ConfigEntity;
import com.zalravex.wodegps.util.Common;
import com.zalravex.wodegps.util.Const;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.MyGpsUrl;
import com.zalravex.wodegps.util.ToDoDB;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 手机客户端登录画面
 * 
 */

public class Map extends Activity {

	private EditText labelUserName; // 用户名
	private EditText editTextPassword; // 密码
	private Button btnSubmit; // 提交按钮
	private Button btnReg; // 申请用户
	private String regUrl = "";

	private CheckBox chkSavePassword;
	private Button btnHelp;

	/**
	 * Copied from the text fields on a login click and read later by handlerBegin and login();
	 * onCreate also sets them when it restores a stored password.
	 */
	String userName = "";
	String password = "";

	private Thread checkNetWorkThread;
	private Thread loginThreadBegin;
	private Thread loginThreadEnd;

	private NodeList nodeList = null;
	private String ver = "";
	private TelephonyManager telMgr;
	private ProgressDialog processDialog = null;
	/**
	 * Starts true so login works until the version thread reads a version that differs from
	 * Const.currentVersion; an empty version reply leaves it true.
	 */
	private boolean isCurrentVer = true;
	private ToDoDB toDoDB;

	/**
	 * Password read from the local config, which login() accepts when Memory.isNetWork is false;
	 * it stays empty when nothing is stored, or when a SavePassword row holds anything but "true".
	 */
	private String oldPassword = "";

	/**
	 * Created while the activity is constructed, so it handles messages on the UI thread;
	 * CheckNetWorkThread posts here only after a non-empty version reply, and the dialog appears
	 * only when the versions differ.
	 */
	private Handler checkNetWorkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			checkNetWorkThread.interrupt();
			// 版本检测结束后提示
			if (!isCurrentVer) {
				new AlertDialog.Builder(Map.this)
						.setTitle("提示").setMessage("您的客户端软件不是最新的版本请立即到官方网站下载最新版本！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		}
	};

	private Handler handlerEnd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loginThreadBegin.stop();
		}
	};

	/**
	 * Reached one second after every login click, whether or not checkSubmit passed, so it repeats
	 * the blank and phone-format checks before calling login().
	 */
	private Handler handlerBegin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!password.trim().equals("")&&!userName.trim().equals("")&&checkPhoneID(userName))
			login();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// 设置界面
			setContentView(R.layout.login);
			setVisible(true);
			labelUserName = (EditText) findViewById(R.id.txtUserName);
			chkSavePassword = (CheckBox) findViewById(R.id.Map_chkSavePassword);
			// Must follow the lookup of labelUserName, because CheckSystem writes the SIM number
			// into that field and into Memory.phoneID, which keys the config queries below.
			CheckSystem();
			// 联网检测――――――――――――――――――
			checkNetWorkThread = new CheckNetWorkThread();
			checkNetWorkThread.start();

			processDialog = new ProgressDialog(Map.this);
			toDoDB = new ToDoDB(this);
			Cursor cursor;
			// 根据设置删除缓存数据
			cursor = toDoDB.selectConfigByColumn("ConfigType", "SaveDays",
					Memory.phoneID);
			if (cursor != null && cursor.moveToNext()) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DATE, calendar.get(Calendar.DATE)
						- Integer.parseInt(cursor.getString(2)));
				toDoDB.close();
				toDoDB.deleteDataByTime(new SimpleDateFormat("yyyy-MM-dd").format(
						calendar.getTime()));
				toDoDB.close();
			}
			cursor.close();
			// 根据设置自动登录
			cursor = toDoDB.selectConfigByColumn("ConfigType", "SavePassword",
					Memory.phoneID);
			if (cursor != null && cursor.moveToNext()) {
				if (cursor.getString(2).equals("true")) {
					toDoDB.close();
					cursor.close();
					// 填写密码
					cursor = toDoDB.selectConfigByColumn("ConfigType",
							"Password", Memory.phoneID);
					if (cursor.moveToNext()) {
						password = cursor.getString(2);
						oldPassword = password;
						userName = labelUserName.getText().toString();
						toDoDB.close();
						// 自动登录
						login();
					}
				}
			} else {
				cursor.close();
				cursor = toDoDB.selectConfigByColumn("ConfigType", "Password",
						Memory.phoneID);
				if (cursor.moveToNext()) {
					password = cursor.getString(2);
					oldPassword = password;
				}
			}
			cursor.close();
			// 帮助按钮
			btnHelp = (Button) findViewById(R.id.Map_btnHelp);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(Map.this, Help.class);
					startActivity(i);
				}
			});
			// 注册按钮~~~~~~~~~~~~~
			btnReg = (Button) findViewById(R.id.Map_btnReg);
			btnReg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					regUrl = MyGpsUrl.registerUser(Memory.phoneID);
					Uri uri = Uri.parse(regUrl);
					i.setAction(Intent.ACTION_VIEW);
					i.setData(uri);
					// 当用户点击返回键的时候调用完Activity之后，程序界面会返回，继续显示。
					startActivity(i);
				}
			});
			// 登录按钮~~~~~~~~~~~~~~~~
			btnSubmit = (Button) findViewById(R.id.btnLogin);
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 弹出进度框
					processDialog = ProgressDialog.show(Map.this, "请稍后...",
							"正在加载数据，请您稍后...");
					// The worker sleeps one second before posting, while the rest of this handler
					// runs at once on the UI thread, so userName, password and Memory.phoneID are
					// already set when handlerBegin reads them.
					new Thread(){
						public void run(){
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} // 线程休眠1秒
							handlerBegin.sendEmptyMessage(0);
							processDialog.dismiss();// 隐藏进度框
						}
					}.start();

					labelUserName = (EditText) findViewById(R.id.txtUserName);
					editTextPassword = (EditText) findViewById(R.id.txtPassword);
					userName = labelUserName.getText().toString();
					// From here on the typed user name replaces the SIM number as the key for
					// every config row read or written, including those in login().
					Memory.phoneID = userName;
					password = editTextPassword.getText().toString();
					// 如果验证通过才登陆
					if (checkSubmit()) {
						// Upserts SavePassword as "true": an existing row keeps its id (column 0)
						// and type (column 1) and gets the new value; otherwise a new row is
						// inserted under Memory.phoneID.
						if (chkSavePassword.isChecked()) {
							Cursor cursor = toDoDB.selectConfigByColumn(
									"ConfigType", "SavePassword",
									Memory.phoneID);
							if (cursor != null && cursor.moveToNext()) {
								ConfigEntity configEntity = new ConfigEntity();
								configEntity.setId(Integer.parseInt(cursor
										.getString(0)));
								configEntity.setConfigType(cursor.getString(1));
								configEntity.setConfigValue("true");
								toDoDB.updateConfig(configEntity);
							} else {
								ConfigEntity configEntity = new ConfigEntity();
								configEntity.setConfigType("SavePassword");
								configEntity.setConfigValue("true");
								configEntity.setPhoneID(Memory.phoneID);
								toDoDB.insertConfig(configEntity);
							}
							cursor.close();
							toDoDB.close();
						} else {
							// 未勾选时取消保存的自动登录
							Cursor cursor = toDoDB.selectConfigByColumn(
									"ConfigType", "SavePassword",
									Memory.phoneID);
							if (cursor.moveToNext()) {
								toDoDB.deleteConfig(Integer.parseInt(cursor
										.getString(0)));
							}
							cursor.close();
						}
					} 
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * 登录
	 */
	public void login() {
		String rexml = "";
		boolean loginFlag = false;
		// The request runs on the calling thread, which is the UI thread for both callers; an
		// empty reply ends the method without any message.
		rexml = Common.activityVisitInternetReturnXML(this,
				MyGpsUrl.loginUser(userName, password), null, null, true);
		if (!rexml.equals("")) {
			// An outdated client is refused before the reply is read, whatever the credentials.
			if (!isCurrentVer) {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("您的客户端软件不是最新的版本请立即到官方网站下载最新版本，当您将客户端软件升级到最新版本时，才能登陆！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

			} else {
				// The server accepts the login when the first "string" element holds "1"; any
				// other value, or no such element, leaves loginFlag false.
				nodeList = Common.getNodeListByXMLAndTagName(rexml, "string");
				// 服务器返回的第一个string元素的值为1时表示验证通过
				if (nodeList != null && nodeList.getLength() != 0) {
					String indexValue = nodeList.item(0).getFirstChild()
							.getNodeValue();

					if (indexValue.equals("1")) {
						loginFlag = true;
					} else {
					}
				}
				// When Memory.isNetWork is false, a trimmed password equal to oldPassword also
				// logs in, whatever the reply said; this point is reached only with a non-empty
				// reply.
				if (Memory.isNetWork) {
				} else {
					// 如果不联网，输入密码和原来的密码一致则登录
					if (password.trim().equals(oldPassword)){
						loginFlag = true;
					}
				}
				if (loginFlag) {
					// 验证通过后，如果密码不为空保存密码
					if (password != null && !password.equals("")) {
						Cursor cursor = toDoDB.selectConfigByColumn(
								"ConfigType", "Password", Memory.phoneID);
						if (cursor != null && cursor.moveToNext()) {
							ConfigEntity configEntity = new ConfigEntity();
							configEntity.setId(Integer.parseInt(cursor
									.getString(0)));
							configEntity.setConfigType(cursor.getString(1));
							configEntity.setConfigValue(password);
							toDoDB.updateConfig(configEntity);
						} else {
							ConfigEntity configEntity = new ConfigEntity();
							configEntity.setConfigType("Password");
							configEntity.setConfigValue(password);
							configEntity.setPhoneID(Memory.phoneID);
							toDoDB.insertConfig(configEntity);
						}
						cursor.close();
					}

					Intent i = new Intent();
					i.setClass(Map.this, Info.class);
					startActivity(i);// 启动Info
					this.finish();
				} else {
					new AlertDialog.Builder(this).setTitle("提示")
							.setMessage("您的密码不能通过验证！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			}
		}
	}

	/**
	 * 检查手机号码格式是否正确
	 * 
	 * @param str
	 * @return 手机号码格式是否正确
	 */
	public boolean checkPhoneID(String str) {
		// Whole-string match: 11 digits starting with 13, 15 or 18; a number starting with 12, or
		// one with ten digits, fails.
		String pattern = "^(13|15|18)\\d{9}$";
		return str.matches(pattern);
	}

	// 读取Sim中的手机号 并显示
	public void CheckSystem() {
		// getLine1Number can give null or blank; both become "" so later string calls on
		// Memory.phoneID work, and only a non-blank number is shown in the field.
		telMgr = (TelephonyManager) Map.this.getSystemService(TELEPHONY_SERVICE); 
		Memory.phoneID = telMgr.getLine1Number();
		if (Memory.phoneID == null || Memory.phoneID.trim().equals("")) {
			Memory.phoneID = "";
		}else{
			labelUserName.setText(Memory.phoneID);// 显示在框里
		}
		
	}

	/**
	 * 手机号，密码检查
	 * 
	 * @return boolean
	 */
	private boolean checkSubmit() {
		// Checks run in this order: user name, password, phone format; each failure shows its own
		// dialog and returns false.
		if (userName == null || userName.trim().equals("")) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("请填写用户名！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			return false;
		} else {
			if (password == null || password.trim().equals("")) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("请填写密码！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();

				return false;

			} else {

				boolean result = true;
				if (!checkPhoneID(userName)) {
					new AlertDialog.Builder(this)
							.setTitle("提示").setMessage("您输入的手机号码不正确！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					result = false;
				}
				return result;
			}
		}
	}

	/**
	 * 
	 * 检查最新版本->加载最新版本项
	 * 
	 */
	class CheckNetWorkThread extends Thread {

		@Override
		public void run() {
			// The first "version" element is compared with Const.currentVersion; an empty reply
			// posts nothing and leaves isCurrentVer unchanged, while any non-empty reply posts to
			// checkNetWorkHandler.
			String getXml = Common.activityVisitInternetReturnXML(Map.this,
					MyGpsUrl.getVersion(), null, null, false);
			if (!getXml.equals("")) {
				nodeList = Common.getNodeListByXMLAndTagName(getXml, "version");

				if (nodeList != null && nodeList.getLength() > 0) {
					Node node = nodeList.item(0);
					ver = node.getFirstChild().getNodeValue().trim() == "" ? ""
							: node.getFirstChild().getNodeValue();
					if (ver.equals(Const.currentVersion)) {
						isCurrentVer = true;
					} else {
						isCurrentVer = false;
					}
				}
				checkNetWorkHandler.sendEmptyMessage(0);
			}

		}

	}

	/**
	 * Sleeps one second, then posts to handlerBegin, the same steps as the anonymous thread in the
	 * login click handler.
	 */
	class LoginThreadBegin extends Thread {

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} // 线程休眠1秒
			handlerBegin.sendEmptyMessage(0);
		}

	}

	class LoginThreadEnd extends Thread {

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} // 线程休眠1秒
			handlerEnd.sendEmptyMessage(0);
		}

	}
}
