/*
 * Win popup data: an if_show flag, the popup text and title, the goods image, name and deal price,
 * plus action and rule URLs.
 */
package com.obtavan.auction.model;

import java.io.Serializable;

public class WinModel implements Serializable {

    public boolean if_show;
    public String content;      // 弹层文案
    public String picUrl;       // 中奖商品url
    public String goodsName;    // 中奖商品名称
    public String dealPrice;
    public String actionUrl;    // photo 跳转链接
    public String ruleUrl;      // 我的页面中奖规则链接
    public String title;        // 弹层标题
}
