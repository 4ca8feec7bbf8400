/*
 * An SQLite helper for two tables. Config holds type and value pairs per phone ID, and Data holds
 * X, Y and Z text per phone ID, stamped with the day and Memory.rootBeginTime as a trip key.
 * onCreate builds both tables, and onUpgrade drops and rebuilds them, discarding all rows. The
 * insert, update and delete methods close the database after writing. Select methods that return a
 * Cursor leave it for the caller to read and close, while selectConfigByID reads and closes its
 * own.
 */
package com.zalravex.wodegps.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalravex.wodegps.entity.ConfigEntity;
import com.zalravex.wodegps.entity.DataEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ToDoDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ZALRAVEX_MAP_db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which deletes all stored
	 * config and track rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME_CONFIG = "Config";
	private static final String COLUMN_NAME_CONFIG_ID = "_Id";
	private static final String COLUMN_NAME_CONFIG_PHONEID = "PhoneID";
	private static final String COLUMN_NAME_CONFIG_CONFIGTYPE = "ConfigType";
	private static final String COLUMN_NAME_CONFIG_CONFIGVALUE = "ConfigValue";

	private static final String TABLE_NAME_DATA = "Data";
	private static final String COLUMN_NAME_DATA_ID = "_Id";
	private static final String COLUMN_NAME_DATA_PHONEID = "PhoneID";
	private static final String COLUMN_NAME_DATA_ROOTBEGINTIME = "RootBeginTime";
	private static final String COLUMN_NAME_DATA_TIME = "Time";
	/**
	 * X, Y and Z are stored as varchar, so any comparison or sort on them is by text, not by
	 * number.
	 */
	private static final String COLUMN_NAME_DATA_X = "X";
	private static final String COLUMN_NAME_DATA_Y = "Y";
	private static final String COLUMN_NAME_DATA_Z = "Z";

	public ToDoDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 生成SQL创建表语句
		String sql = "CREATE TABLE " + TABLE_NAME_CONFIG + " ( "
				+ COLUMN_NAME_CONFIG_ID + " INTEGER primary key autoincrement,  "
				+ COLUMN_NAME_CONFIG_CONFIGTYPE + " varchar(255), "
				+ COLUMN_NAME_CONFIG_CONFIGVALUE + " varchar(255), "
				+ COLUMN_NAME_CONFIG_PHONEID + " varchar(255))";
		System.out.println(sql);
		db.execSQL(sql);
		
		// Time and RootBeginTime are declared datetime, but the inserts write plain strings into
		// them.
		sql = "CREATE TABLE " + TABLE_NAME_DATA + " ( "
				+ COLUMN_NAME_DATA_ID + " INTEGER primary key autoincrement,  "
				+ COLUMN_NAME_DATA_X + " varchar(255), "
				+ COLUMN_NAME_DATA_Y + " varchar(255), "
				+ COLUMN_NAME_DATA_Z + " varchar(255), "
				+ COLUMN_NAME_DATA_TIME + " datetime, "
				+ COLUMN_NAME_DATA_ROOTBEGINTIME + " datetime, "
				+ COLUMN_NAME_DATA_PHONEID + " varchar(255))";
		System.out.println(sql);
		db.execSQL(sql);
		
		System.out.println("onCreate");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets the upgrade run even when a table is missing; onCreate then recreates
		// both tables empty.
		String sql = "DROP TABLE IF EXISTS "+TABLE_NAME_CONFIG;
		// 执行SQL语句
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS "+TABLE_NAME_DATA;
		System.out.println(sql);
		db.execSQL(sql);
		// 重新创建表
		onCreate(db);
	}
	public Cursor selectConfig(){
		SQLiteDatabase db = getReadableDatabase();
		// Returns every column and row in no specified order.
		Cursor cursor = db.query(TABLE_NAME_CONFIG, null, null, null, null, null, null);
		System.out.println("selectConfig");
		return cursor;
	}

	public Cursor selectConfigByColumn(String column,String value,String phoneID){
		SQLiteDatabase db = this.getReadableDatabase();
		// column is inserted into the SQL as a column name, so it must be an existing Config
		// column such as ConfigType. Only value and phoneID are bound as parameters.
		String sql="SELECT "+COLUMN_NAME_CONFIG_ID+","+COLUMN_NAME_CONFIG_CONFIGTYPE+","
		   +COLUMN_NAME_CONFIG_CONFIGVALUE
		   +" FROM "+TABLE_NAME_CONFIG+" WHERE "+column+"=? and "+COLUMN_NAME_CONFIG_PHONEID+"=?";
		// String.valueOf turns a null argument into the text "null", which then matches only rows
		// storing that text, not SQL NULL.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(value), String.valueOf(phoneID) });
		System.out.println("selectConfigByColumn");
		return cursor;
	}
	public ConfigEntity selectConfigByID(String id){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT "+COLUMN_NAME_CONFIG_ID+","+COLUMN_NAME_CONFIG_CONFIGTYPE+","
				   +COLUMN_NAME_CONFIG_CONFIGVALUE
				   +" FROM "+TABLE_NAME_CONFIG+" WHERE "+COLUMN_NAME_CONFIG_ID+"=?", new String[] { String.valueOf(id) });
		ConfigEntity e =  null;
		// _Id is the primary key, so at most one row matches; the method returns null when none
		// does. PhoneID is not selected, so it is left unset.
		if(cursor.moveToNext())
		{
			e = new ConfigEntity();
			e.setId(Integer.parseInt(cursor.getString(0)));
			e.setConfigType(cursor.getString(1));
			e.setConfigValue(cursor.getString(2));

		}
		cursor.close();
		System.out.println("selectConfigByID");
		return e;
	}
	public long insertConfig(ConfigEntity configEntity){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_CONFIG_CONFIGTYPE, configEntity.getConfigType());
		cv.put(COLUMN_NAME_CONFIG_CONFIGVALUE, configEntity.getConfigValue());
		cv.put(COLUMN_NAME_CONFIG_PHONEID, configEntity.getPhoneID());
		// insert returns the new row id, or -1 if the insert fails.
		long row = db.insert(TABLE_NAME_CONFIG, null, cv);
		db.close();
		System.out.println("insertConfig");
		return row;
	}
	public void deleteConfig(int id){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = COLUMN_NAME_CONFIG_ID + " = ?";
		String[] whereValue ={ Integer.toString(id) };
		db.delete(TABLE_NAME_CONFIG, where, whereValue);
		System.out.println("deleteConfig");
		db.close();
	}
	public void updateConfig(ConfigEntity configEntity){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = COLUMN_NAME_CONFIG_ID + " = ?";
		// Matches by id and rewrites only type and value; the row's PhoneID keeps its old value.
		String[] whereValue = { Integer.toString(configEntity.getId()) };
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_CONFIG_CONFIGTYPE, configEntity.getConfigType());
		cv.put(COLUMN_NAME_CONFIG_CONFIGVALUE, configEntity.getConfigValue());
		db.update(TABLE_NAME_CONFIG, cv, where, whereValue);
		System.out.println("updateConfig");
		db.close();
	}

	public long insertData(DataEntity dataEntity){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_DATA_PHONEID, dataEntity.getPhoneId());
		// Stores the day only, in zero-padded year-month-day form, so all rows from the same day
		// share one Time value.
		cv.put(COLUMN_NAME_DATA_TIME, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		cv.put(COLUMN_NAME_DATA_X, dataEntity.getX());
		cv.put(COLUMN_NAME_DATA_Y, dataEntity.getY());
		cv.put(COLUMN_NAME_DATA_Z, dataEntity.getZ());
		// Reads Memory.rootBeginTime at insert time, so it must be set before a trip's points are
		// saved, or they are filed under the previous trip's key.
		cv.put(COLUMN_NAME_DATA_ROOTBEGINTIME, Memory.rootBeginTime);
		long row = db.insert(TABLE_NAME_DATA, null, cv);
		db.close();
		System.out.println("InsertData");
		return row;
	}
	public void deleteDataByTime(String time){
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM "+TABLE_NAME_DATA+" WHERE "+COLUMN_NAME_DATA_TIME+" < ?";
		// Spaces become hyphens to match the stored yyyy-MM-dd form. Because the format is
		// zero-padded, string order equals date order, and strict "<" keeps rows from the given
		// day itself.
		String timeValue = time.replace(" ", "-");
		System.out.println(sql);
		System.out.println("deleteDataByTime");
		db.execSQL(sql, new Object[] { timeValue });
		
		db.close();
	}
	//根据电话号码获取数据
	public Cursor selectDataByPhoneID(String phoneId){
		SQLiteDatabase db = this.getReadableDatabase();
		String sql="SELECT "+COLUMN_NAME_DATA_ID+","+COLUMN_NAME_DATA_TIME+","
		   +COLUMN_NAME_DATA_X+","
		   +COLUMN_NAME_DATA_Y+","
		   +COLUMN_NAME_DATA_Z
		   +" FROM "+TABLE_NAME_DATA+" WHERE "+COLUMN_NAME_DATA_PHONEID+"=?";
		// The cursor columns by index are 0 _Id, 1 Time, 2 X, 3 Y and 4 Z.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(phoneId) });
		System.out.println(sql);
		System.out.println("selectDataByPhoneID");
		return cursor;
	}	
	public void deleteAllDataByPhoneID(String phoneID){
		SQLiteDatabase db = this.getReadableDatabase();
		String where = COLUMN_NAME_DATA_PHONEID + " = ?";
		String[] whereValue = { phoneID };
		// Removes this phone's rows across every trip key.
		db.delete(TABLE_NAME_DATA, where, whereValue);
		System.out.println("deleteAllDataByPhoneID");
		db.close();
	}
	
	public Cursor selectAllRootsByPhoneID(String phoneID){
		SQLiteDatabase db = this.getWritableDatabase();
		// Lists each trip key once, sorted descending as text, under a column named RootBeginTime.
		String sql = "SELECT DISTINCT("+COLUMN_NAME_DATA_ROOTBEGINTIME+") "+COLUMN_NAME_DATA_ROOTBEGINTIME+" FROM "+TABLE_NAME_DATA
		+" WHERE "+COLUMN_NAME_DATA_PHONEID+"=? ORDER BY "+COLUMN_NAME_DATA_ROOTBEGINTIME+" DESC";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(phoneID) });
		System.out.println(sql);
		System.out.println("selectAllRootsByPhoneID");
		return cursor;
	}

	public Cursor selectDataByPhoneIDAndRootBeginTime(String phoneID,String rootBeginTime){
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "SELECT "+COLUMN_NAME_DATA_ID+","+COLUMN_NAME_DATA_TIME+","
		   +COLUMN_NAME_DATA_X+","
		   +COLUMN_NAME_DATA_Y+","
		   +COLUMN_NAME_DATA_Z
		   +" FROM "+TABLE_NAME_DATA+" WHERE "+COLUMN_NAME_DATA_PHONEID+"=? AND "+COLUMN_NAME_DATA_ROOTBEGINTIME+" = ?";

		// Returns one trip's points with the same five columns as selectDataByPhoneID. The query
		// has no ORDER BY, so it does not fix the row order.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(phoneID), String.valueOf(rootBeginTime) });
		System.out.println(sql);
		System.out.println("selectDataByPhoneIDAndRootBeginTime");
		return cursor;
	}
	public void closeDataBase(){
		// Closes the helper's open database; later calls reopen it through getReadableDatabase or
		// getWritableDatabase.
		this.close();
	}
}
