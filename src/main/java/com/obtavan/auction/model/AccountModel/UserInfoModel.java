/*
 * Inherits CommonModel's fields, captured at construction, and adds oauth_from and thirddata,
 * which can be written only through the setters.
 */
package com.obtavan.auction.model.AccountModel;

public class UserInfoModel extends CommonModel {
    private String oauth_from;
    private ThirdPartModel thirddata;

    public void setThirddata(ThirdPartModel thirddata) {
        this.thirddata = thirddata;
    }

    public void setOauth_from(String oauth_from) {
        this.oauth_from = oauth_from;
    }
}
