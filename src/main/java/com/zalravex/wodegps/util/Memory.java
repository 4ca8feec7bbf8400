/*
 * Static fields hold process-wide state that any class reads and writes directly, with no
 * accessors or reset logic.
 */
package com.zalravex.wodegps.util;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class Memory {

	public static boolean flag = false;//是否到目的地
	
	/**
	 * A single list shared by all callers; it starts empty.
	 */
	public static ArrayList<GeoPoint> list = new ArrayList<GeoPoint>();//轨迹
	
	public static String rootBeginTime="";//旅程编号
	
	//定位部分
	public static GeoPoint currentGeoPoint=null;//当前坐标
	public static boolean flagLocation=false;//定位是否获取成功
	
	public static String phoneID ="";//手机ID
	
	public static boolean isNetWork = true;//是否已联网

}
