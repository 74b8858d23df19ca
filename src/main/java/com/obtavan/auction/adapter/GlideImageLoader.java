/*
 * Lets the banner widget load each image through the shared ImageLoadHelper, passing the path
 * unchanged along with the default banner mipmap.
 */
package com.obtavan.auction.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.obtavan.auction.R;
import com.obtavan.auction.util.ImageLoadHelper;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        ImageLoadHelper.getInstance().loadImage(path,imageView, R.mipmap.auction_default_banner);
    }
}
