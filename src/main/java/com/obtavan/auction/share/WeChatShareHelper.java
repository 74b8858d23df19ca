/*
 * Sends a webpage message to a WeChat chat or to Moments. With no image URL the message goes out
 * at once. Otherwise ShareImageTask downloads the image, carrying the toMoments choice as its
 * flag, and onImageLoaded stores the result in the ShareContent before building the same message.
 * A downloaded picture becomes size-limited JPEG thumbnail bytes, while the launcher icon fallback
 * is attached whole. The IWXAPI instance is static and shared by all helpers, created and
 * registered only while null.
 */
package com.obtavan.auction.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obtavan.auction.R;
import com.obtavan.auction.config.AuthConfig;

import java.io.ByteArrayOutputStream;

/**
 * @ClassName WeChatShareHelper
 */
public class WeChatShareHelper implements ShareImageTask.ImageLoadListener {
    private Context context;
    private ShareContent content;
    /**
     * Public, static and created once; release sets it to null so the next helper re-creates and
     * re-registers it.
     */
    public static IWXAPI api;
    /**
     * The thumbnail limit in bytes: 32 * 1024 = 32768.
     */
    private static final int MAX_THUMB_SIZE = 32 * 1024;

    public WeChatShareHelper(Context context, ShareContent content) {
        this.context = context;
        this.content = content;
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this.context, AuthConfig.wxAppId, true);
            // 将应用的appId注册到微信
            api.registerApp(AuthConfig.wxAppId);
        }
    }

    /**
     * share.
     *
     * @param toMoments true: 发送到"朋友圈", false: 发送到"朋友"
     */
    public void share(boolean toMoments) {
        if (context == null) {
            return;
        }

        // An empty image URL skips the download and uses whatever image the content already holds.
        if (TextUtils.isEmpty(content.getImageUrl())) {
            shareWebpage(toMoments);
        } else {
            // 异步下载图片
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb on, the thread pool executor lets the download run alongside
                // other AsyncTasks.
                new ShareImageTask(toMoments, this).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, content.getImageUrl());
            } else {
                new ShareImageTask(toMoments, this).execute(content.getImageUrl());
            }
        }
    }

    @Override
    public void onImageLoaded(boolean toMoments, Bitmap image) {
        // setImage turns a null result from a failed download into the launcher icon with the
        // downloaded flag cleared.
        content.setImage(image);

        shareWebpage(toMoments);
    }

    private void shareWebpage(boolean toMoments) {
        // After a download this runs later on the UI thread, when the activity may be finishing or
        // the helper released; either case drops the share.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }

        Bitmap image = content.getImage();
        // Reached when no image URL was set and no image is stored yet; the icon is then attached
        // as a non-downloaded image.
        if (image == null) {
            content.setImageDownloaded(false);
            image = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }
        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.getActionUrl();
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = content.getTitle();
        msg.description = content.getContent();
        // A downloaded image's thumbnail is scaled to 100 px wide with the aspect ratio kept, for
        // example 400x300 becomes 100x75. If compression still fails, it is retried at 80 px.
        if (content.isImageDownloaded()) {
            // 缩放并压缩为缩略图数据
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(image, 100, 100 * image.getHeight()
                    / image.getWidth(), true);
            // Passing true lets compressThumb recycle the scaled copy; the original image is left
            // alone.
            byte[] thumb = compressThumb(scaledBitmap, true);
            if (thumb == null) {
                // 缩小0.8倍
                final Bitmap smallerBitmap = Bitmap.createScaledBitmap(image, 80, 80
                        * image.getHeight() / image.getWidth(), true);
                thumb = compressThumb(smallerBitmap, true);
            }
            msg.thumbData = thumb;
        } else {
            msg.setThumbImage(image);
        }

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // true selects the Moments timeline scene, false a one-to-one chat session.
        req.scene = toMoments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    /**
     * Lowers JPEG quality by 10 from 90 while the size in bytes exceeds MAX_THUMB_SIZE. Below 0 it
     * writes quality 0 and returns without recycling or closing.
     */
    private byte[] compressThumb(Bitmap bitmap, boolean recycle) {
        // 压缩图片大小
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first pass at quality 100 is checked before the loop, so an image already within the
        // limit is returned at full quality.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while (baos.toByteArray().length > MAX_THUMB_SIZE) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
            if (options < 0) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 0, baos);
                return baos.toByteArray();
            }
        }
        if (recycle) {
            bitmap.recycle();
        }

        final byte[] result = baos.toByteArray();

        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildTransaction(final String type) {
        // The transaction tag is the type followed by the current time in milliseconds, or the
        // time alone for a null type.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    public void release() {
        if (context != null) {
            context = null;
        }

        if (api != null) {
            // Clearing the static field affects every other live helper too.
            api = null;
        }
    }
}
