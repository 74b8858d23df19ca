/*
 * Gzip-compresses data in memory: compressString encodes text as UTF-8, hands the bytes to
 * compressBytes and wraps the result in a String. Both methods return null on failure instead of
 * throwing.
 */
package com.obtavan.auction.statistics;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static String compressString(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            byte[] data = content.getBytes("UTF-8");
            byte[] buffer = compressBytes(data);
            if (buffer == null) {
                return null;
            }
            // ISO-8859-1 maps each byte value 0-255 to exactly one char, so getBytes("ISO-8859-1")
            // gives back the compressed bytes unchanged.
            return new String(buffer, "ISO-8859-1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] compressBytes(byte[] content) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(content);
            // Closing the gzip stream flushes the last deflate data and writes the trailer, so it
            // must come before toByteArray. A null array makes write throw, which is caught and
            // yields null.
            gos.close();
            byte[] bytes = bos.toByteArray();
            bos.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
