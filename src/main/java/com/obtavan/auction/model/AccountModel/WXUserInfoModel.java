/*
 * WeChat profile fields, with oauth_from defaulting to "wechatapp"; sex is an int rather than a
 * string.
 */
package com.obtavan.auction.model.AccountModel;

import java.io.Serializable;

public class WXUserInfoModel implements Serializable {
    public String oauth_from = "wechatapp";
    public String nickname;
    public String headimgurl;
    public int sex;
    public String openid;
    public String unionid;

}
