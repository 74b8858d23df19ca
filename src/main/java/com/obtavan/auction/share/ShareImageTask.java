/*
 * Downloads one image off the main thread and hands it, with a caller-chosen flag, to a listener
 * on the UI thread. The task never reads the flag itself; the flag only travels back so the
 * listener knows which request finished.
 */
package com.obtavan.auction.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * 加载url Bitmap任务
 */
public class ShareImageTask extends AsyncTask<String, String, Bitmap> {
    private boolean callbackFlag;
    private ImageLoadListener listener;

    public ShareImageTask(boolean flag, ImageLoadListener listener) {
        this.callbackFlag = flag;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return downloadBitmap(urls);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        notifyResult(result);
    }

    /**
     * download bitmap
     *
     * @param urls
     * @return the bitmap
     */
    protected Bitmap downloadBitmap(String[] urls) {
        // Only urls[0] is read; a bad URL, a network error or an empty argument array is caught
        // and yields null, as does data BitmapFactory cannot decode.
        Bitmap bitmap = null;
        try {
            URL imgUrl = new URL(urls[0]);
            InputStream is = imgUrl.openStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    protected void notifyResult(Bitmap result) {
        listener.onImageLoaded(callbackFlag, result);
    }

    public interface ImageLoadListener {
        void onImageLoaded(boolean callbackFlag, Bitmap image);
    }
}
