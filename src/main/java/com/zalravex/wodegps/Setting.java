/*
 * Shows a settings screen with four drop-down lists and two check boxes, fills them from config
 * rows stored under the current phone ID, and writes them back when submit is pressed. Each list
 * shows labels from a display array, and three of the lists also have a value array in which index
 * i pairs with label i. onCreate turns each stored value into an index and selects it. The submit
 * handler reverses this: it turns the shown label back into a value, then updates the existing row
 * or inserts a new one. The clear button deletes the data kept for the current phone ID and shows
 * a confirmation dialog.
 */
package com.zalravex.wodegps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalravex.wodegps.entity.ConfigEntity;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.ToDoDB;

public class Setting extends Activity {
	/**
	 * Labels for the link type list. It has no value array, so the label text itself is stored and
	 * later matched.
	 */
	private static final String[] linkTypeStrs = { "自动（推荐）", "WAP over GPRS",
			"CMCC MMS GPRS", "CMNET", "3G", "WAN" };
	/**
	 * Labels for the GPS time list, paired by index with gpsTimeValues, so both arrays must keep
	 * the same length and order.
	 */
	private static final String[] gpsTimeStrs = { "10秒（非常紧急）", "30秒（比较紧急）",
			"1分钟（紧急）", "2分钟", "5分钟（推荐）", "10分钟", "15分钟", "30分钟", };
	/**
	 * Stored values for the GPS time list; for example, selecting index 4 stores "300".
	 */
	private static final String[] gpsTimeValues = { "10", "30", "60", "120",
			"300", "600", "900", "1800" };
	/**
	 * Labels for the save-days list, paired by index with saveDaysValues.
	 */
	private static final String[] saveDaysStrs = { "1天（推荐）", "2天", "3天", "4天",
			"5天" };
	private static final String[] saveDaysValues = { "1", "2", "3", "4", "5" };

	/**
	 * Labels for the save-interval list, paired by index with saveGpsTimeValues; index 3 is the
	 * default used when nothing is stored.
	 */
	private static final String[] saveGpsTimeStrs = { "10秒（非常紧急）",
			"30秒（比较紧急）", "1分钟（紧急）", "2分钟（推荐）", "5分钟", "10分钟", "15分钟", "30分钟" };
	private static final String[] saveGpsTimeValues = { "10", "30", "60", "120",
			"300", "600", "900", "1800" };

	/**
	 * One field reused for all four lists in turn, so after onCreate it holds the last adapter
	 * built.
	 */
	protected ArrayAdapter<String> adapter;
	private Spinner txtLinkType, txtGpsTime, txtSaveDays, txtSaveGpsTime;
	private CheckBox chkSavePassword, chkSound;
	/**
	 * Each of these holds the value to save for one setting; submit saves a setting only when its
	 * value is non-empty.
	 */
	String linkType = "";
	String gpsTime = "";
	String saveDays = "";
	String savePassword = "";
	String sound = "";
	private String saveGpsTime = "";

	// 声明Button按钮
	private Button btnSubmit, btnClear;

	// 数据库
	private ToDoDB toDoDB;

	/**
	 * Builds the views, attaches an adapter to each list, then restores each saved setting in
	 * turn; the database helper must exist before the lookups run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		toDoDB = new ToDoDB(this);

		txtLinkType = (Spinner) findViewById(R.id.Setting_txtLinkType);
		txtGpsTime = (Spinner) findViewById(R.id.Setting_txtTime);
		txtSaveDays = (Spinner) findViewById(R.id.Setting_txtDays);
		txtSaveGpsTime = (Spinner) findViewById(R.id.Setting_txtSaveGpsTime);
		chkSavePassword = (CheckBox) findViewById(R.id.Setting_chkSavePassword);
		chkSound = (CheckBox) findViewById(R.id.Setting_chkSound);

		// Each list gets its own adapter over its label array, and all four share the same
		// drop-down layout.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, linkTypeStrs);
		adapter.setDropDownViewResource(R.layout.setting_linktype_dropdownlist);
		txtLinkType.setAdapter(adapter);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gpsTimeStrs);
		adapter.setDropDownViewResource(R.layout.setting_linktype_dropdownlist);
		txtGpsTime.setAdapter(adapter);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, saveDaysStrs);
		adapter.setDropDownViewResource(R.layout.setting_linktype_dropdownlist);
		txtSaveDays.setAdapter(adapter);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, saveGpsTimeStrs);
		adapter.setDropDownViewResource(R.layout.setting_linktype_dropdownlist);
		txtSaveGpsTime.setAdapter(adapter);

		// 未找到保存的值时选中第一项
		Cursor cursor = toDoDB.selectConfigByColumn("ConfigType", "LinkType",
				Memory.phoneID);
		// Column 2 of a config row holds the value. If no label matches it, temp stays 0 and the
		// first entry is selected.
		if (cursor != null && cursor.moveToNext()) {
			txtLinkType.setSelected(true);
			int temp = 0;
			for (int i = 0; i < linkTypeStrs.length; i++) {
				if (cursor.getString(2).equals(linkTypeStrs[i])) {
					temp = i;
					break;
				}
			}
			txtLinkType.setSelection(temp);
		}

		cursor.close();
		cursor = toDoDB.selectConfigByColumn("ConfigType", "GPSTime",
				Memory.phoneID);
		// The stored value is matched against the value array, not the labels, so a stored "60"
		// selects index 2. With no row, index 4 is chosen, which pairs with "300".
		if (cursor != null && cursor.moveToNext()) {
			txtGpsTime.setSelected(true);
			int temp = 0;
			for (int i = 0; i < gpsTimeValues.length; i++) {
				if (cursor.getString(2).equals(gpsTimeValues[i])) {
					temp = i;
					break;
				}
			}
			txtGpsTime.setSelection(temp);
		} else {
			txtGpsTime.setSelected(true);
			txtGpsTime.setSelection(4);
		}

		cursor.close();
		cursor = toDoDB.selectConfigByColumn("ConfigType", "SaveDays",
				Memory.phoneID);
		// Same lookup for save days; with no row the list keeps its first entry, value "1".
		if (cursor != null && cursor.moveToNext()) {
			txtSaveDays.setSelected(true);
			int temp = 0;
			for (int i = 0; i < saveDaysValues.length; i++) {
				if (cursor.getString(2).equals(saveDaysValues[i])) {
					temp = i;
					break;
				}
			}
			txtSaveDays.setSelection(temp);
		}

		cursor.close();
		cursor = toDoDB.selectConfigByColumn("ConfigType", "SaveGPSTime",
				Memory.phoneID);
		// With no saved row this list defaults to index 3, which pairs with "120".
		if (cursor != null && cursor.moveToNext()) {
			txtSaveGpsTime.setSelected(true);
			int temp = 0;
			for (int i = 0; i < saveGpsTimeValues.length; i++) {
				if (cursor.getString(2).equals(saveGpsTimeValues[i])) {
					temp = i;
					break;
				}
			}
			txtSaveGpsTime.setSelection(temp);
		} else {
			txtSaveGpsTime.setSelected(true);
			txtSaveGpsTime.setSelection(3);
		}

		cursor.close();
		cursor = toDoDB.selectConfigByColumn("ConfigType", "SavePassword",
				Memory.phoneID);
		// The box is ticked only when the stored text is exactly "true"; any other text clears it,
		// and no row leaves it unchanged.
		if (cursor != null && cursor.moveToNext()) {
			chkSavePassword.setChecked(cursor.getString(2).equals("true"));
		}

		cursor.close();
		cursor = toDoDB.selectConfigByColumn("ConfigType", "Sound",
				Memory.phoneID);
		if (cursor != null && cursor.moveToNext()) {
			chkSound.setChecked(cursor.getString(2).equals("true"));
		}
		cursor.close();

		// These are computed again on submit, so these values are replaced before any save.
		savePassword = chkSavePassword.isChecked() ? "true" : "false";
		sound = chkSound.isChecked() ? "true" : "false";

		btnSubmit = (Button) findViewById(R.id.Setting_btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link type is read from the selected row's text and stored as is, matching
				// how onCreate compares stored values with linkTypeStrs.
				linkType = ((TextView) txtLinkType.getSelectedView()).getText()
						.toString();
				// Finds the shown label's index in the label array and takes the value at that
				// index. If nothing matches, gpsTime keeps its previous value; it starts empty,
				// and an empty value skips the save below.
				for (int i = 0; i < gpsTimeStrs.length; i++) {
					if (((TextView) txtGpsTime.getSelectedView()).getText()
							.toString().equals(gpsTimeStrs[i])) {
						gpsTime = gpsTimeValues[i];
						break;
					}
				}
				for (int i = 0; i < saveDaysStrs.length; i++) {
					if (((TextView) txtSaveDays.getSelectedView()).getText()
							.toString().equals(saveDaysStrs[i])) {
						saveDays = saveDaysValues[i];
						break;
					}
				}
				for (int i = 0; i < saveGpsTimeStrs.length; i++) {
					if (((TextView) txtSaveGpsTime.getSelectedView())
							.getText().toString().equals(saveGpsTimeStrs[i])) {
						saveGpsTime = saveGpsTimeValues[i];
						break;
					}
				}
				// Check boxes are stored as the text "true" or "false", the form onCreate reads
				// back.
				savePassword = chkSavePassword.isChecked() ? "true" : "false";
				sound = chkSound.isChecked() ? "true" : "false";

				// 保存各项设置（已存在则更新，否则新增）
				if (linkType != null && !linkType.equals("")) {
					Cursor cursor = toDoDB.selectConfigByColumn("ConfigType",
							"LinkType", Memory.phoneID);
					if (cursor != null && cursor.moveToNext()) {
						ConfigEntity configEntity = new ConfigEntity();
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
					// 关闭数据源对象
					toDoDB.close();
				}
				// Same upsert for the GPS time value taken from gpsTimeValues.
				if (gpsTime != null && !gpsTime.equals("")) {
					Cursor cursor = toDoDB.selectConfigByColumn("ConfigType",
							"GPSTime", Memory.phoneID);
					if (cursor != null && cursor.moveToNext()) {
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
					// 关闭数据源对象
					toDoDB.close();
				}
				// Same upsert for the save-days value taken from saveDaysValues.
				if (saveDays != null && !saveDays.equals("")) {
					Cursor cursor = toDoDB.selectConfigByColumn("ConfigType",
							"SaveDays", Memory.phoneID);
					if (cursor != null && cursor.moveToNext()) {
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
					// 关闭数据源对象
					toDoDB.close();
				}
				// Same upsert for the save-interval value taken from saveGpsTimeValues.
				if (saveGpsTime != null && !saveGpsTime.equals("")) {
					Cursor cursor = toDoDB.selectConfigByColumn("ConfigType",
							"SaveGPSTime", Memory.phoneID);
					if (cursor != null && cursor.moveToNext()) {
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
					// 关闭数据源对象
					toDoDB.close();
				}
				// savePassword and sound are always "true" or "false" here, so these two rows are
				// written on every submit.
				if (savePassword != null && !savePassword.equals("")) {
					Cursor cursor = toDoDB.selectConfigByColumn("ConfigType",
							"SavePassword", Memory.phoneID);
					if (cursor != null && cursor.moveToNext()) {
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
					// 关闭数据源对象
					toDoDB.close();
				}
				if (sound != null && !sound.equals("")) {
					Cursor cursor = toDoDB.selectConfigByColumn("ConfigType",
							"Sound", Memory.phoneID);
					if (cursor != null && cursor.moveToNext()) {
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
					// 关闭数据源对象
					toDoDB.close();
				}

				// Returns result code 100 to the caller, passing back the intent that started this
				// screen, then closes.
				Setting.this.setResult(100, getIntent());
				Setting.this.finish();
			}
		});

		btnClear = (Button) findViewById(R.id.Setting_btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the data the helper keeps for the current phone ID, then shows the
				// dialog; the dialog is shown without checking the outcome of the delete.
				toDoDB.deleteAllDataByPhoneID(Memory.phoneID);
				new AlertDialog.Builder(Setting.this)
						.setTitle("提示")
						.setMessage("清除路径信息成功！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									// The handler is empty; pressing the button simply closes the
									// dialog.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});

	}

}
