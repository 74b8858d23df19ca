package com.obtavan.auction.model.AccountModel;

import com.obtavan.auction.config.Constant;

import java.io.Serializable;

/**
 * Common request fields; values are copied from Constant when each instance is created.
 */
public class CommonModel implements Serializable {
    private int platform = 1;
    private int versionCode = Constant.VERSION_CODE;
    private String deviceid = Constant.DEVICE_ID;
    private String appid = Constant.APP_ID;
    private String channel = Constant.CHANNEL;
}
