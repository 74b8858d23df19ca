/*
 * Gson model of an outer message holding version, timestamp, level, app id, event type and model
 * strings plus a nested Operation. The operation field starts as an empty Operation, so unless
 * setOperation(null) is called the JSON carries an "Op" object even when no type was set.
 */
package com.obtavan.auction.statistics.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Envelope {

	@Expose
	@SerializedName("V")
	private String version;
	@Expose
	@SerializedName("T")
	private String timestamp;
	@Expose
	@SerializedName("L")
	private String level;
	@Expose
	@SerializedName("Aid")
	private String appId;
	@Expose
	@SerializedName("Et")
	private String eventType;
	@Expose
	@SerializedName("M")
	private String model;
	/**
	 * Package-private, unlike the other fields, so classes in this package can reach it without
	 * the accessors.
	 */
	@Expose
	@SerializedName("Op")
	Operation operation = new Operation();


	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	public Operation getOperation() {
		return operation;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVersion() {
		return this.version;
	}

	public String getTimestamp() {
		return this.timestamp;
	}

	public String getLevel() {
		return this.level;
	}

	public String getAppId() {
		return this.appId;
	}

	public String getEventType() {
		return this.eventType;
	}

	public String getModel() {
		return this.model;
	}

}
