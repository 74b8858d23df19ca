/*
 * Gson model of the device profile that DeviceInfoCollector builds: identity, screen, hardware,
 * memory, storage, OS, cell, network, Wi-Fi, app version, channel and Bluetooth fields. Most JSON
 * keys are short codes that differ from the Java names, so renaming a Java field leaves the JSON
 * unchanged while editing a @SerializedName value changes the key. All values are strings,
 * including sizes such as "3800M" and the version code.
 */
package com.obtavan.auction.statistics.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceRecord extends BaseRecord {
	@Expose
	@SerializedName("deviceId")
	private String deviceId;
	/**
	 * Holds width x height in pixels, e.g. "1080x1920".
	 */
	@Expose
	@SerializedName("lcd")
	private String screenSize;
	@Expose
	@SerializedName("mf")
	private String manufacturer;
	@Expose
	@SerializedName("pt")
	private String hardware;
	/**
	 * Total RAM in MB with an M suffix, or null when /proc/meminfo could not be read.
	 */
	@Expose
	@SerializedName("ram")
	private String memory;
	/**
	 * Total data partition size in MB with an M suffix.
	 */
	@Expose
	@SerializedName("rom")
	private String storage;
	@Expose
	@SerializedName("sys")
	private String osVersion;
	/**
	 * Colon-separated mcc:mnc:cid:lac, defaulting to "000:00:0:0".
	 */
	@Expose
	@SerializedName("lbs")
	private String cellInfo;
	@Expose
	@SerializedName("net")
	private String network;
	@Expose
	@SerializedName("mac")
	private String macAddress;
	@Expose
	@SerializedName("md")
	private String model;
	/**
	 * The integer version code as a string, "0" if the package lookup failed.
	 */
	@Expose
	@SerializedName("ver")
	private String versionCode;
	@Expose
	@SerializedName("apk")
	private String packageName;
	@Expose
	@SerializedName("ch")
	private String channel;
	@Expose
	@SerializedName("appId")
	private String appId;
	@Expose
	@SerializedName("cpu")
	private String cpu;
	/**
	 * The local Bluetooth adapter name; null when the device has no adapter.
	 */
	@Expose
	@SerializedName("pn")
	private String bluetoothName;
	@Expose
	@SerializedName("verName")
	private String versionName;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	public String getScreenSize() {
		return this.screenSize;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getManufacturer() {
		return this.manufacturer;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public String getHardware() {
		return this.hardware;
	}

	public void setMemory(String memory) {
		this.memory = memory;
	}

	public String getMemory() {
		return this.memory;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public String getStorage() {
		return this.storage;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getOsVersion() {
		return this.osVersion;
	}

	public void setCellInfo(String cellInfo) {
		this.cellInfo = cellInfo;
	}

	public String getCellInfo() {
		return this.cellInfo;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getNetwork() {
		return this.network;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getMacAddress() {
		return this.macAddress;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return this.model;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannel() {
		return this.channel;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return this.appId;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getBluetoothName() {
		return bluetoothName;
	}

	public void setBluetoothName(String bluetoothName) {
		this.bluetoothName = bluetoothName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
