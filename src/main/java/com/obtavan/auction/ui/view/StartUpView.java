/*
 * Callbacks through which the startup loader hands the splash image and its click data to the
 * screen.
 */
package com.obtavan.auction.ui.view;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.obtavan.auction.model.StartUpModel;

public interface StartUpView {
    /**
     * 显示启动页图片
     */
    void showStartUpImage(@Nullable Bitmap bitmap);

    /**
     * 响应点击事件
     */
    void showStartUpModel(StartUpModel model);
}
