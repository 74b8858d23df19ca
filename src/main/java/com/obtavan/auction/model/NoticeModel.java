/*
 * One winner notice; NoticeFlipper puts all three fields into one ticker line.
 */
package com.obtavan.auction.model;

import java.io.Serializable;

public class NoticeModel implements Serializable {
    public String nickName;
    public String goodsName;
    public String bidPrice;
}
