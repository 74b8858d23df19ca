package com.obtavan.auction.model.AccountModel;

import com.obtavan.auction.config.AppConfig;

import java.io.Serializable;

/**
 * Common request fields; values are copied from AppConfig when each instance is created.
 */
public class CommonModel implements Serializable {
    private int platform = 1;
    private int versionCode = AppConfig.verCode;
    private String deviceid = AppConfig.deviceId;
    private String appid = AppConfig.appId;
    private String channel = AppConfig.channel;
}
