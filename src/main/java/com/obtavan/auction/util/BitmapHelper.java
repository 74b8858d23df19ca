/*
 * Downloads an image on a background thread into the app's image cache, and offers separate
 * helpers that rotate a bitmap and save one as JPEG. The download goes into a sibling .tmp file
 * and is renamed onto the cache path only after the whole stream has been copied, so readers of
 * StorageDirs.getCacheFile never see a half-written image.
 */
package com.obtavan.auction.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 图片下载、旋转和压缩保存
 */
public class BitmapHelper {

    /**
     * 后台下载图片到 StorageDirs.getCacheFile(url)，下次启动时显示
     */
    public static void preloadBitmap(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = StorageDirs.getCacheFile(url);
                File tmp = new File(file.getPath() + ".tmp");
                try (InputStream in = new URL(url).openStream();
                     OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the partial .tmp file is removed and the method returns
                    // before the rename, so the cache path itself is never touched.
                    tmp.delete();
                    return;
                }
                tmp.renameTo(file);
            }
        }).start();
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The filter flag smooths the rotated pixels; for 90 or 270 degrees the new bitmap's width
        // and height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 以 JPEG 格式保存到 path
     */
    public static void compressBitmap(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Quality 90 on the 0 to 100 scale; exceptions are printed and swallowed, so the
            // caller gets no failure signal.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
