/*
 * Payload parsed from a push message's custom JSON. The fields are public and named after the
 * payload keys, and getters exist for four of them.
 */
package com.obtavan.auction.push;

import java.io.Serializable;

/**
 * 推送消息的自定义内容。type 1: data 为网页地址；type 2: 中奖弹窗
 */
public class PushBean implements Serializable {
    public int type;
    /**
     * Read from the JSON boolean under the key if_show.
     */
    public boolean if_show;
    public String title;
    public String content;
    public String data;
    public String picUrl;
    public String goodsName;
    public String dealPrice;
    public String actionUrl;
    public String ruleUrl;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getData() {
        return data;
    }
}
