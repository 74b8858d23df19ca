/*
 * Resolves the directories for cached images and captured photos, creating them if needed before
 * returning them.
 */
package com.obtavan.auction.util;

import android.content.Context;
import android.os.Environment;

import com.obtavan.auction.CustomApplication;

import java.io.File;

/**
 * 缓存文件和照片的存放目录
 */
public class StorageDirs {

    /**
     * url 对应的缓存文件（启动页图片）
     */
    public static File getCacheFile(String url) {
        File dir = new File(CustomApplication.getContext().getCacheDir(), "images");
        dir.mkdirs();
        // The file name is the hex form of the URL's String hash, so two URLs with equal hashes
        // share one file.
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    /**
     * 拍照保存的目录
     */
    public static File getDirectory() {
        Context context = CustomApplication.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Falls back to internal storage when external storage is unavailable.
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir;
    }
}
