/*
 * Startup screen data: image URL, target web URL and an integer style.
 */
package com.obtavan.auction.model;

import java.io.Serializable;

public class StartUpModel implements Serializable {
    public String picUrl;
    public String webUrl;
    public int style;

}
