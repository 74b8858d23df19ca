/*
 * Common identity fields shared by every record type: uuid, openId, actionId, imsi, imei and
 * userId, each exposed to Gson under its own name. Subclasses add event fields, and
 * DeviceInfoCollector fills uuid, openId, imsi and imei on its DeviceRecord.
 */
package com.obtavan.auction.statistics.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseRecord {

	@Expose
	@SerializedName("uuid")
	private String uuid;
	@Expose
	@SerializedName("openId")
	private String openId;
	@Expose
	@SerializedName("actionId")
	private String actionId;
	@Expose
	@SerializedName("imsi")
	private String imsi;
	@Expose
	@SerializedName("imei")
	private String imei;
	@Expose
	@SerializedName("userId")
	private String userId;

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getUuid() {
		return this.uuid;
	}

	public String getOpenId() {
		return this.openId;
	}

	public String getActionId() {
		return this.actionId;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getImsi() {
		return this.imsi;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImei() {
		return this.imei;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
