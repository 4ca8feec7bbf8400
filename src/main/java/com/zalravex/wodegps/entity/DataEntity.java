/*
 * Holds one stored track point, all as strings. GpsService fills X and Y from the current position
 * in degrees and always sets Z to "0", and the phone ID ties the point to its user.
 */
package com.zalravex.wodegps.entity;

/**
 * 轨迹点（Data表的一行）：X为纬度，Y为经度
 */
public class DataEntity extends Entity {

	private String phoneId;
	private String x;
	private String y;
	private String z;

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getZ() {
		return z;
	}

	public void setZ(String z) {
		this.z = z;
	}
}
