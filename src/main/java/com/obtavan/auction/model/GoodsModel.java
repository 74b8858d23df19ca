/*
 * One goods entry; labelId starts as an empty string and every other string starts as null.
 */
package com.obtavan.auction.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoodsModel implements Serializable {
    public String goodsId;
    public String goodsName;
    public String bidPrice;
    public String desc;
    public String picUrl;
    public String cornerUrl;
    public String labelId = "";
    public String baseId;
    /**
     * Gson fills goods_url from either the "goods_url" or the "url" JSON key.
     */
    @Expose
    @SerializedName(value = "goods_url", alternate = {"url"})
    public String goods_url;

}
