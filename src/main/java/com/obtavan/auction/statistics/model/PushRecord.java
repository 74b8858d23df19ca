/*
 * Push record adding message, date, type and deviceId to the BaseRecord identity fields. The
 * message field is public while the other three are private, yet all four are exposed to Gson
 * under the names shown and each has a getter and setter.
 */
package com.obtavan.auction.statistics.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushRecord extends BaseRecord {

	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("date")
	private String date;
	@Expose
	@SerializedName("type")
	private String type;
	@Expose
	@SerializedName("deviceId")
	private String deviceId;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
