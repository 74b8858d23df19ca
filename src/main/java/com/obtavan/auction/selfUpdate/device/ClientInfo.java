/*
 * Device and app description sent as the body of the self-update request. Callers fill it through
 * the setters, and toString writes every field into a JSONObject under the field's own name.
 * String fields that were never set are null, and JSONObject.put with a null value removes the
 * key, so those fields are missing from the output instead of being written as null. Numeric
 * fields default to 0 and always appear.
 */
package com.obtavan.auction.selfUpdate.device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端信息，toString()得到的JSON是自更新请求的body
 */
public class ClientInfo {
    private String manufacturer;
    private String model;
    private String osVersion;
    private String hardware;
    private int sdkInt;
    /**
     * Stored as a short, so callers must cast pixel sizes, and values above 32767 wrap around.
     */
    private short screenHeight;
    private short screenWidth;
    private String imei;
    private String imsi;
    private String packageName;
    private int versionCode;
    private String versionName;
    private String channel;
    private String productId;
    private String clientType;
    private long totalMemory;
    private long totalStorage;
    private String cellInfo;
    private String macAddress;
    /**
     * Holds the 0 or 1 from DeviceFlagHelper.getDeviceFlag, which returns an int and so needs a
     * cast here.
     */
    private byte deviceFlag;

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public void setScreenHeight(short screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(short screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setTotalStorage(long totalStorage) {
        this.totalStorage = totalStorage;
    }

    public void setCellInfo(String cellInfo) {
        this.cellInfo = cellInfo;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setDeviceFlag(byte deviceFlag) {
        this.deviceFlag = deviceFlag;
    }

    @Override
    public String toString() {
        // The short and byte fields widen to put's int overload, so they appear as plain numbers;
        // totalMemory and totalStorage use the long overload.
        JSONObject json = new JSONObject();
        try {
            json.put("manufacturer", manufacturer);
            json.put("model", model);
            json.put("osVersion", osVersion);
            json.put("hardware", hardware);
            json.put("sdkInt", sdkInt);
            json.put("screenHeight", screenHeight);
            json.put("screenWidth", screenWidth);
            json.put("imei", imei);
            json.put("imsi", imsi);
            json.put("packageName", packageName);
            json.put("versionCode", versionCode);
            json.put("versionName", versionName);
            json.put("channel", channel);
            json.put("productId", productId);
            json.put("clientType", clientType);
            json.put("totalMemory", totalMemory);
            json.put("totalStorage", totalStorage);
            json.put("cellInfo", cellInfo);
            json.put("macAddress", macAddress);
            json.put("deviceFlag", deviceFlag);
        } catch (JSONException e) {
            // On an exception, the JSON is returned with only the keys added so far.
            e.printStackTrace();
        }
        return json.toString();
    }
}
