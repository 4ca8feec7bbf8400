package com.zalravex.wodegps.util;

import com.google.android.maps.GeoPoint;

public final class MyGpsUrl {

	//注册新用户
	public static String registerUser(String phoneID){
		return "http://www.tracker.example/wap/RegisteredUser/" +phoneID ;
	}
	//登陆
	public static String loginUser(String userName,String password){
		return "http://www.tracker.example/wap/LoginUser/" +userName +"/"+password ;
	}
	//获取版本
	public static String getVersion(){
		return "http://www.tracker.example/wap/IsVersion" ;
	}
	//获取任务
	public static String getMyTask(String phoneID){
		return "http://www.tracker.example/wap/ListState/"+phoneID;
	}
	//获取好友
	public static String getFriends(String phoneID){
		return "http://www.tracker.example/wap/ListUserBasic/"+phoneID;
	}
	//发送GPS信息
	public static String sendGpsInfo(String phoneID,GeoPoint geoPoint){
		return "http://www.tracker.example/wap/SetCustomerInfo/"+phoneID+"/"+(double)geoPoint.getLatitudeE6()/1e6+","+(double)geoPoint.getLongitudeE6()/1e6+",0";
	}
	//获取任务详细
	public static String getTaskDetail(String phoneID,String taskValue){
		return "http://www.tracker.example/wap/GetStateInfo/"+phoneID+"/"+taskValue;
	}
	//获取好友的信息
	public static String getFriendLocation(String phoneID,String friendID){
		return "http://www.tracker.example/wap/GetLocation/"+phoneID+"/"+friendID;
	}
	//google地图导航
	public static String getGoogleMapNavigation(String fromGeoPointStr,String toGeoPointStr){
		return "http://maps.google.com/maps?f=d&saddr="+fromGeoPointStr+"&daddr="+toGeoPointStr+"&hl=cn";
	}	
}
