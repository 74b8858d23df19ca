package com.obtavan.auction.model;

import java.io.Serializable;

/**
 * Server-supplied page URLs; each field overwrites an AppConfig value.
 */
public class UrlModel implements Serializable {
    public String urlNewdeal;
    public String urlGoodsList;
    public String urlMy;
    public String urlGoodsDetail;
    public String urlRelation;
    public String urlRecord;
    public String urlLogin;
}
