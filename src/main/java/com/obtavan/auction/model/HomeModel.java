package com.obtavan.auction.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Home page payload; any list may be null when the JSON lacks it.
 */
public class HomeModel implements Serializable {
    public ArrayList<BannerModel> banner;   // 首页banner
    public ArrayList<NoticeModel> notice;   // 首页跑马灯
    public ArrayList<String> activity;      // 首页弹层
    public ArrayList<ButtonModel> button;       // 首页按钮
    public EarnModel earn;                  // 处理收益
    public WinModel win;

    public int dotType;                     // 代理商红点
    public boolean hasDot;                  // 公告区红点
    public boolean isShowGuide;

    /**
     * When present, these URLs are copied into AppConfig by UrlConfigUpdater.
     */
    public UrlModel urls;
}
