/*
 * Copies server-supplied page URLs into AppConfig's static fields, then sends one broadcast so the
 * visible screen reloads with the new addresses. Which action is sent depends on the foreground
 * activity and on the bottom bar's selected tab.
 */
package com.obtavan.auction.home;

import android.content.Context;
import android.content.Intent;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.model.UrlModel;
import com.obtavan.auction.ui.view.MainActivity;

public class UrlConfigUpdater {


    /**
     * Overwrites the shared URL constants, so every later reader of AppConfig sees the new
     * addresses, including null for any missing field.
     */
    public void applyUrls(Context context, BottomNavigationBar bottomNavigationBar, UrlModel urls) {
        AppConfig.newDealUrl = urls.urlNewdeal;
        AppConfig.goodsListUrl = urls.urlGoodsList;
        AppConfig.myUrl = urls.urlMy;
        AppConfig.goodsDetailUrl = urls.urlGoodsDetail;
        AppConfig.relationUrl = urls.urlRelation;
        AppConfig.recordUrl = urls.urlRecord;
        AppConfig.loginUrl = urls.urlLogin;

        // A foreground MainActivity gets REFRESH_PAGE, and bottomNavigationBar is read only in the
        // other branch.
        if (CustomApplication.getInstance().getForeGroundActivity() instanceof MainActivity) {
            /**
             * 刷新主页面
             */
            context.sendBroadcast(new Intent("com.obtavan.auction.REFRESH_PAGE"));
        } else {

            /**
             * 刷新WebActivity的页
             */
            Intent refreshWebActivityIntent = new Intent("com.obtavan.auction.REFRESH_WEBACTIVITY");
            if (bottomNavigationBar.getCurrentSelectedPosition() == 2) {
                // Tab position 2 receives REFRESH_PAGE and nothing else, because the action is
                // replaced rather than a second intent being sent.
                refreshWebActivityIntent.setAction("com.obtavan.auction.REFRESH_PAGE");
            }
            context.sendBroadcast(refreshWebActivityIntent);
        }

    }

}
