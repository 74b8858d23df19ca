/*
 * Deal detail for one goods item plus failMsg and showid; prices and times stay strings and are
 * not parsed here.
 */
package com.obtavan.auction.model;

import java.io.Serializable;

public class DetailModel implements Serializable {
    public String failMsg;
    public String showid;

    public String goodsId;      // 商品id
    public String dealPrice;    // 商品成交价
    public String goodsName;    // 商品名称
    public String goodsPeriod;  // 商品期号
    public String imgUrl;       // 商品
    public String dealTime;     // 成交时间
}
