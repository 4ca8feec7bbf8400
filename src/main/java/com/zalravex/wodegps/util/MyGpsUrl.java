/*
 * Builds request URLs by appending slash-separated segments to Const.serverAddress, so changing
 * that field redirects every call. Each method only concatenates strings and performs no request.
 */
package com.zalravex.wodegps.util;

import android.net.Uri;

import com.google.android.maps.GeoPoint;

public final class MyGpsUrl {

	//注册新用户
	public static String registerUser(String phoneID){
		return Const.serverAddress + "/wap/RegisteredUser/" +phoneID ;
	}
	//登陆
	public static String loginUser(String userName,String password){
		// Only the password goes through Uri.encode; for example, a "/" becomes %2F and stays
		// inside a single path segment. The user name is inserted as given.
		return Const.serverAddress + "/wap/LoginUser/" +userName +"/"+Uri.encode(password) ;
	}
	//获取版本
	public static String getVersion(){
		return Const.serverAddress + "/wap/IsVersion" ;
	}
	//获取任务
	public static String getMyTask(String phoneID){
		return Const.serverAddress + "/wap/ListState/"+phoneID;
	}
	//获取好友
	public static String getFriends(String phoneID){
		return Const.serverAddress + "/wap/ListUserBasic/"+phoneID;
	}
	//发送GPS信息
	public static String sendGpsInfo(String phoneID,GeoPoint geoPoint){
		// Converts microdegrees to degrees and appends ",0"; for example, 30500000 and 120250000
		// give ".../SetCustomerInfo/<phoneID>/30.5,120.25,0".
		return Const.serverAddress + "/wap/SetCustomerInfo/"+phoneID+"/"+geoPoint.getLatitudeE6()/1e6+","+geoPoint.getLongitudeE6()/1e6+",0";
	}
	//获取任务详细
	public static String getTaskDetail(String phoneID,String taskValue){
		return Const.serverAddress + "/wap/GetStateInfo/"+phoneID+"/"+taskValue;
	}
	//获取好友的信息
	public static String getFriendLocation(String phoneID,String friendID){
		return Const.serverAddress + "/wap/GetLocation/"+phoneID+"/"+friendID;
	}
	//google地图导航
	public static String getGoogleMapNavigation(String fromGeoPointStr,String toGeoPointStr){
		// Both arguments must already be formatted, for example as GeoPointToString's "lat,lon"
		// text.
		return "http://maps.google.com/maps?f=d&saddr="+fromGeoPointStr+"&daddr="+toGeoPointStr+"&hl=cn";
	}	
}
