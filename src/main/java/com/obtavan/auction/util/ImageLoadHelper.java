/*
 * Loads an image from a URL or any other model Glide accepts into an ImageView, with an optional
 * placeholder or with the fade-in turned off. Every call binds the Glide request to the
 * application context rather than to the view's activity.
 */
package com.obtavan.auction.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 通过 Glide 加载网络图片
 */
public class ImageLoadHelper {

    private static ImageLoadHelper instance;

    public static ImageLoadHelper getInstance() {
        // The shared instance is created lazily on the first call and then reused.
        if (instance == null) {
            instance = new ImageLoadHelper();
        }
        return instance;
    }

    /**
     * 加载中和失败时显示 placeholder
     */
    public void loadImage(Object url, ImageView imageView, int placeholder) {
        Glide.with(imageView.getContext().getApplicationContext()).load(url)
                .placeholder(placeholder).error(placeholder).into(imageView);
    }

    public void loadImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext().getApplicationContext()).load(url).into(imageView);
    }

    /**
     * 不做渐显动画直接显示（商品角标）
     */
    public void showImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext().getApplicationContext()).load(url).dontAnimate().into(imageView);
    }
}
