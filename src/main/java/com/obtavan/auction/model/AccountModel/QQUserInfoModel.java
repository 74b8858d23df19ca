/*
 * QQ profile fields, with oauth_from defaulting to "qq" to tag the login source.
 */
package com.obtavan.auction.model.AccountModel;

import java.io.Serializable;

public class QQUserInfoModel implements Serializable {
    public String oauth_from = "qq";
    public String nickname;
    public String gender;
    public String figureurl_qq_2;
}
