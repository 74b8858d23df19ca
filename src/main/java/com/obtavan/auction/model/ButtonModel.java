/*
 * One button's label, image, target URL, and its integer type and position values.
 */
package com.obtavan.auction.model;

import java.io.Serializable;

public class ButtonModel implements Serializable {
    public String buttonName;
    public String picUrl;
    public String buttonUrl;
    public int type;
    public int position;
}
