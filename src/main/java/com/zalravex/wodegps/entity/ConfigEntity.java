/*
 * Value holder for one setting: an int id, a type key, a string value and the owning phone ID.
 * Interval settings such as GPSTime are stored as strings and parsed as integer seconds when read.
 */
package com.zalravex.wodegps.entity;

/**
 * 配置信息（Config表的一行）
 */
public class ConfigEntity extends Entity {

	private int id;
	private String configType;
	private String configValue;
	private String phoneID;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getConfigType() {
		return configType;
	}

	public void setConfigType(String configType) {
		this.configType = configType;
	}

	public String getConfigValue() {
		return configValue;
	}

	public void setConfigValue(String configValue) {
		this.configValue = configValue;
	}

	public String getPhoneID() {
		return phoneID;
	}

	public void setPhoneID(String phoneID) {
		this.phoneID = phoneID;
	}
}
