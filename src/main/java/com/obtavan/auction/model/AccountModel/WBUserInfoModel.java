/*
 * Weibo profile fields plus CommonModel's request fields, with oauth_from defaulting to "weibo".
 */
package com.obtavan.auction.model.AccountModel;

import java.io.Serializable;

public class WBUserInfoModel extends CommonModel implements Serializable {
    public String oauth_from = "weibo";
    public String name;
    public String profile_image_url;
    public String gender;
    public String idstr;

}
