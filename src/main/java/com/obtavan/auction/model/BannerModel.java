/*
 * One banner: image URL, target web URL, description text and an integer style.
 */
package com.obtavan.auction.model;

import java.io.Serializable;

public class BannerModel implements Serializable {
    public String picUrl;
    public String webUrl;
    public String describe;
    public int style;
}
