/*
 * Mutable static settings: the version label, button timings, test and service switches, the
 * output flags checked by Common's print helpers, and the server base that MyGpsUrl builds on.
 */
package com.zalravex.wodegps.util;

public class Const {
	// 当前软件的版本
	public static String currentVersion = "beta 1.0";
	public static int mapButtonHideTime = 3000;
	public static int mapButtonShowTime = 200;
	public static boolean isTesting = false;
	// 可控调试相关信息
	public static boolean isOutPut = false;// 是否在控制台输出信息
	public static boolean isOutPutException = false;
	public static boolean isUseService = false;
	// 跟踪服务器地址
	public static String serverAddress = "http://www.tracker.example";


}
