/*
 * Earnings block: an if_show flag, yesterday's earnings as a string, and two URLs.
 */
package com.obtavan.auction.model;

import java.io.Serializable;

public class EarnModel implements Serializable {
    public boolean if_show;
    public String yesterdayEarn;
    public String shareUrl;
    public String relationUrl;
}
