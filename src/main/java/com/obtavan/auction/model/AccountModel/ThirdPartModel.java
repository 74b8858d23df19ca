/*
 * Carries the user profile returned by a third-party login. The class has only setters, so its
 * values leave the object through serialization of its fields rather than through getters.
 */
package com.obtavan.auction.model.AccountModel;

import java.io.Serializable;

/**
 * 第三方登录返回的用户资料，写入登录 JSON 的 thirddata
 */
public class ThirdPartModel implements Serializable {
    private String openid;
    private String unionid;
    private int sex;
    private String headimgurl;
    private String nickname;

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
