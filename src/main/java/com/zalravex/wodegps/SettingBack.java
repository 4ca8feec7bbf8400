package com.zalravex.wodegps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalravex.wodegps.entity.ConfigEntity;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.ToDoDB;

/**
 * The view fields hold the live state; the string fields below are copies of the view values and
 * are refreshed from the views at the start of each submit before they are checked and stored.
 */
public class SettingBack extends Activity{

	private EditText txtGpsTime;
	private EditText txtSaveDays;
	private EditText txtSaveGpsTime;
	private CheckBox chkSavePassword;
	private CheckBox chkSound;

	private Spinner txtLinkType;

	/**
	 * Labels shown in the link type spinner. A stored LinkType value is matched against these by
	 * exact string equality, and the submitted value is the selected item's displayed text, so
	 * renaming a label changes what is saved and stops an older stored value from matching.
	 */
	private static final String[] linkTypeStrs = { "自动（推荐）","WAP over GPRS",
			"CMCC MMS GPRS", "CMNET", "3G", "WAN" };
	private static final String[] linkTypeValues = { "自动（推荐）","WAP over GPRS",
			"CMCC MMS GPRS", "CMNET", "3G", "WAN" };
	private static final String[] gpsTimeStrs = {

	};

	protected ArrayAdapter<String> adapter;
	private Button btnSubmit;
	private Button btnClear;
	String linkType = "";
	String gpsTime = "";
	String saveDays = "";
	String savePassword = "";
	String sound = "";
	private String saveGpsTime;
	/**
	 * Database helper created in onCreate and shared by the loading code and both button handlers.
	 */
	private ToDoDB toDoDB;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingback);
		toDoDB = new ToDoDB(this);

		txtLinkType = (Spinner) this.findViewById(R.id.Setting_txtLinkType);
		txtGpsTime = (EditText) this.findViewById(R.id.Setting_txtTime);
		txtSaveDays = (EditText) this.findViewById(R.id.Setting_txtDays);
		txtSaveGpsTime = (EditText) this
				.findViewById(R.id.Setting_txtSaveGpsTime);
		chkSavePassword = (CheckBox) this
				.findViewById(R.id.Setting_chkSavePassword);
		chkSound = (CheckBox) this.findViewById(R.id.Setting_chkSound);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, linkTypeStrs);
		// The closed spinner uses the platform item layout, while the opened list uses the app's
		// own row layout.
		adapter.setDropDownViewResource(R.layout.setting_linktype_dropdownlist);

		txtLinkType.setAdapter(adapter);

		// Each lookup asks for rows of the given config type for the current phone; only the first
		// row is read.
		Cursor cursor = toDoDB.selectConfigByColumn("ConfigType", "LinkType",Memory.phoneID);
		if (cursor != null&&cursor.moveToNext()) {
			txtLinkType.setSelected(true);
			// select the stored link type, defaulting to the first entry
			int temp =0;
			for (int i = 0; i < linkTypeStrs.length; i++) {
				// For example, a stored "CMNET" matches index 3 and selects it.
				if (cursor.getString(2).equals(linkTypeStrs[i])) {
					temp = i;
					break;
				}
			}
			txtLinkType.setSelection(temp);
		}

		cursor.close();
		cursor = toDoDB.selectConfigByColumn("ConfigType", "GPSTime",Memory.phoneID);
		if (cursor != null&&cursor.moveToNext()) {
			txtGpsTime.setText(cursor.getString(2));
		}

		cursor.close();
		cursor = toDoDB.selectConfigByColumn("ConfigType", "SaveDays",Memory.phoneID);
		if (cursor != null&&cursor.moveToNext()) {
			txtSaveDays.setText(cursor.getString(2));
		}

		cursor.close();
		cursor = toDoDB.selectConfigByColumn("ConfigType", "SaveGPSTime",Memory.phoneID);
		if (cursor != null&&cursor.moveToNext()) {
			txtSaveGpsTime.setText(cursor.getString(2));
		}

		cursor.close();
		cursor = toDoDB.selectConfigByColumn("ConfigType", "SavePassword",Memory.phoneID);
		if (cursor != null&&cursor.moveToNext()) {
			// Check box settings are stored as the strings "true" and "false"; any other stored
			// text unchecks the box, and a missing row leaves the box in its layout state.
			chkSavePassword.setChecked(cursor.getString(2).equals("true"));
		}

		cursor.close();
		cursor = toDoDB.selectConfigByColumn("ConfigType", "Sound",Memory.phoneID);
		if (cursor != null&&cursor.moveToNext()) {
			chkSound.setChecked(cursor.getString(2).equals("true"));
		}
		cursor.close();

		gpsTime = txtGpsTime.getText().toString();
		saveDays = txtSaveDays.getText().toString();
		saveGpsTime = txtSaveGpsTime.getText().toString();
		savePassword = chkSavePassword.isChecked() ? "true" : "false";
		sound = chkSound.isChecked() ? "true" : "false";

		btnSubmit = (Button) this.findViewById(R.id.Setting_btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The link type comes from the text of the spinner's currently shown item view, so
				// it is one of the labels in linkTypeStrs.
				linkType = ((TextView) txtLinkType.getSelectedView()).getText()
						.toString();
				System.out.println(linkType);
				gpsTime = txtGpsTime.getText().toString();
				saveDays = txtSaveDays.getText().toString();
				saveGpsTime = txtSaveGpsTime.getText().toString();
				savePassword = chkSavePassword.isChecked() ? "true" : "false";
				sound = chkSound.isChecked() ? "true" : "false";

				// Each setting uses the same upsert. If a row is found, an entity with that row's
				// id (column 0), its type (column 1) and the new value goes to updateConfig.
				// Otherwise a new entity with the type name, value and phone ID goes to
				// insertConfig.
				if (linkType != null && !linkType.equals("")) {
					Cursor cursor = toDoDB.selectConfigByColumn("ConfigType",
							"LinkType", Memory.phoneID);
					if (cursor != null&&cursor.moveToNext()) {
						ConfigEntity configEntity = new ConfigEntity();
						// The row id is read as text and parsed to an int for the update.
						configEntity.setId(Integer.parseInt(cursor.getString(0)));
						configEntity.setConfigType(cursor.getString(1));
						configEntity.setConfigValue(linkType);
						toDoDB.updateConfig(configEntity);
					} else {
						ConfigEntity configEntity = new ConfigEntity();
						configEntity.setConfigType("LinkType");
						configEntity.setConfigValue(linkType);
						configEntity.setPhoneID(Memory.phoneID);
						toDoDB.insertConfig(configEntity);
					}
					cursor.close();
					toDoDB.close();
				}
				// An empty field skips this setting entirely, so its stored value is kept.
				if (gpsTime != null && !gpsTime.equals("")) {
					try{
						// Parsed here only to test that the text is a whole number. For example,
						// "90" passes, while "1.5" or "abc" throw and show an error dialog without
						// saving this setting or any later one.
						Integer.parseInt(gpsTime);
					}catch(Exception ex){
						new AlertDialog.Builder(SettingBack.this)
								.setTitle("错误")
								.setMessage("报告我的位置间隔必须是数字！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {

											}
										}).show();
						// Returning keeps the activity open so the user can correct the field; the
						// link type has already been written by this point.
						return;
					}

					// The accepted range is 60 to 3600 seconds inclusive: 59 and 3601 are
					// rejected, while 60 and 3600 are saved.
					if (Integer.parseInt(gpsTime) < 60) {
						new AlertDialog.Builder(SettingBack.this)
								.setTitle("错误")
								.setMessage("报告我的位置间隔必须大于60秒！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {

											}
										}).show();
						return;
					} else if (Integer.parseInt(gpsTime) > 3600) {
						new AlertDialog.Builder(SettingBack.this)
								.setTitle("错误")
								.setMessage("报告我的位置间隔必须小于3600秒！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {

											}
										}).show();
						return;
					}
					Cursor cursor = toDoDB.selectConfigByColumn("ConfigType",
							"GPSTime",Memory.phoneID);
					if (cursor != null&&cursor.moveToNext()) {
						ConfigEntity configEntity = new ConfigEntity();
						configEntity.setId(Integer.parseInt(cursor.getString(0)));
						configEntity.setConfigType(cursor.getString(1));
						configEntity.setConfigValue(gpsTime);
						toDoDB.updateConfig(configEntity);
					} else {
						ConfigEntity configEntity = new ConfigEntity();
						configEntity.setConfigType("GPSTime");
						configEntity.setConfigValue(gpsTime);
						configEntity.setPhoneID(Memory.phoneID);
						toDoDB.insertConfig(configEntity);
					}
					cursor.close();
					toDoDB.close();
				}

				// This uses the same empty-skip rule and number check as the interval above, with
				// limits counted in days.
				if (saveDays != null && !saveDays.equals("")) {
					try{
						Integer.parseInt(saveDays);
					}catch(Exception ex){
						new AlertDialog.Builder(SettingBack.this)
								.setTitle("错误")
								.setMessage("路径信息保存时间必须是数字！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {

											}
										}).show();
						return;
					}
					// The accepted range is 1 to 5 days. For example, 1 and 5 are saved, while 0 and 6
					// are rejected.
					if (Integer.parseInt(saveDays) < 1) {
						new AlertDialog.Builder(SettingBack.this)
								.setTitle("错误")
								.setMessage("路径信息保存时间必须大于0天！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {

											}
										}).show();
						return;
					} else if (Integer.parseInt(saveDays) > 5) {
						new AlertDialog.Builder(SettingBack.this)
								.setTitle("错误")
								.setMessage("路径信息保存时间必须小于5天！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {

											}
										}).show();
						return;
					}
					Cursor cursor = toDoDB.selectConfigByColumn("ConfigType",
							"SaveDays",Memory.phoneID);
					if (cursor != null&&cursor.moveToNext()) {
						ConfigEntity configEntity = new ConfigEntity();
						configEntity.setId(Integer.parseInt(cursor.getString(0)));
						configEntity.setConfigType(cursor.getString(1));
						configEntity.setConfigValue(saveDays);
						toDoDB.updateConfig(configEntity);
					} else {
						ConfigEntity configEntity = new ConfigEntity();
						configEntity.setConfigType("SaveDays");
						configEntity.setConfigValue(saveDays);
						configEntity.setPhoneID(Memory.phoneID);
						toDoDB.insertConfig(configEntity);
					}
					cursor.close();
					toDoDB.close();
				}

				// This uses the same 60 to 3600 second range as the reporting interval, so for
				// example 120 is saved and 30 is rejected.
				if (saveGpsTime != null && !saveGpsTime.equals("")) {
					try{
						Integer.parseInt(saveGpsTime);
					}catch(Exception ex){
						new AlertDialog.Builder(SettingBack.this)
								.setTitle("错误")
								.setMessage("路径信息保存间隔必须是数字！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {

											}
										}).show();
						// When this returns, the link type, the reporting interval and the day
						// count have already been stored if they were filled in and passed their
						// checks.
						return;
					}
					if (Integer.parseInt(saveGpsTime) < 60) {
						new AlertDialog.Builder(SettingBack.this)
								.setTitle("错误")
								.setMessage("路径信息保存间隔必须大于60秒！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {

											}
										}).show();
						return;
					} else if (Integer.parseInt(saveGpsTime) > 3600) {
						new AlertDialog.Builder(SettingBack.this)
								.setTitle("错误")
								.setMessage("路径信息保存间隔必须小于3600秒！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {

											}
										}).show();
						return;
					}
					Cursor cursor = toDoDB.selectConfigByColumn("ConfigType",
							"SaveGPSTime",Memory.phoneID);
					if (cursor != null&&cursor.moveToNext()) {
						ConfigEntity configEntity = new ConfigEntity();
						configEntity.setId(Integer.parseInt(cursor.getString(0)));
						configEntity.setConfigType(cursor.getString(1));
						configEntity.setConfigValue(saveGpsTime);
						toDoDB.updateConfig(configEntity);
					} else {
						ConfigEntity configEntity = new ConfigEntity();
						configEntity.setConfigType("SaveGPSTime");
						configEntity.setConfigValue(saveGpsTime);
						configEntity.setPhoneID(Memory.phoneID);
						toDoDB.insertConfig(configEntity);
					}
					cursor.close();
					toDoDB.close();
				}

				// The check box strings were just set to "true" or "false", so this test and the
				// one for sound always pass, and both settings are written on every submit that
				// gets this far.
				if (savePassword != null && !savePassword.equals("")) {
					Cursor cursor = toDoDB.selectConfigByColumn("ConfigType",
							"SavePassword",Memory.phoneID);
					if (cursor != null&&cursor.moveToNext()) {
						ConfigEntity configEntity = new ConfigEntity();
						configEntity.setId(Integer.parseInt(cursor.getString(0)));
						configEntity.setConfigType(cursor.getString(1));
						configEntity.setConfigValue(savePassword);
						toDoDB.updateConfig(configEntity);
					} else {
						ConfigEntity configEntity = new ConfigEntity();
						configEntity.setConfigType("SavePassword");
						configEntity.setConfigValue(savePassword);
						configEntity.setPhoneID(Memory.phoneID);
						toDoDB.insertConfig(configEntity);
					}
					cursor.close();
					toDoDB.close();
				}

				if (sound != null && !sound.equals("")) {
					Cursor cursor = toDoDB.selectConfigByColumn("ConfigType",
							"Sound",Memory.phoneID);
					if (cursor != null&&cursor.moveToNext()) {
						ConfigEntity configEntity = new ConfigEntity();
						configEntity.setId(Integer.parseInt(cursor.getString(0)));
						configEntity.setConfigType(cursor.getString(1));
						configEntity.setConfigValue(sound);
						toDoDB.updateConfig(configEntity);
					} else {
						ConfigEntity configEntity = new ConfigEntity();
						configEntity.setConfigType("Sound");
						configEntity.setConfigValue(sound);
						configEntity.setPhoneID(Memory.phoneID);
						toDoDB.insertConfig(configEntity);
					}
					cursor.close();
					toDoDB.close();
				}
				// Reached only when no check has returned early; the screen closes.
				finish();
			}

		});

		btnClear = (Button) this.findViewById(R.id.Setting_btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the data stored under the current phone ID and then confirms with a
				// dialog. The screen stays open and its fields are not reloaded.
				toDoDB.deleteAllDataByPhoneID(Memory.phoneID);
				new AlertDialog.Builder(SettingBack.this)
						.setTitle("提示")
						.setMessage("清除路径信息成功！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
				return;
			}
		});

	}


}
