/*
 * Holds an access token and an openid, both null until assigned.
 */
package com.obtavan.auction.model.AccountModel;

import java.io.Serializable;

public class WxTokenModel implements Serializable {
    public String access_token;
    public String openid;

}
