/*
 * String encoding helpers for the statistics payloads. encodeBase64 only Base64-encodes UTF-8
 * text, and LogSubmitTask uses it for each record. encodeAes and decodeAes run
 * AES/CBC/PKCS5Padding through createCipher with a fixed key and IV, carrying ciphertext as
 * unwrapped Base64. Each public method returns null for empty input or on failure.
 */
package com.obtavan.auction.statistics;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.common.log.AppLogger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StatisticsAesUtils {
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The UTF-8 bytes of these strings are the key and the IV. CBC needs a 16-byte IV and AES
     * accepts 16, 24 or 32 key bytes, so any other length makes init fail.
     */
    private static final String AES_KEY = "AES_KEY_16_BYTES";
    private static final String AES_IV = "AES_IV_16__BYTES";

    public static String encodeBase64(String content) {
        AppLogger.logData(content);
        Log.e("StatisticsAESUtils", "encode2Base64 = " + content);

        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            byte[] bytes = content.getBytes("UTF-8");
            // NO_WRAP produces Base64 on a single line, with no line breaks.
            return new String(Base64.encode(bytes, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encodeAes(String content) {
        AppLogger.logInfo("Encode raw data = " + content);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            byte[] data = content.getBytes("UTF-8");
            return encryptBytes(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String encryptBytes(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        try {
            byte[] encryptedBytes = createCipher(Cipher.ENCRYPT_MODE).doFinal(data);
            return new String(Base64.encode(encryptedBytes, Base64.NO_WRAP), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String decodeAes(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            byte[] bytes = Base64.decode(content, Base64.NO_WRAP);
            return decryptBytes(bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static String decryptBytes(byte[] data) {
        try {
            byte[] decryptedBytes = createCipher(Cipher.DECRYPT_MODE).doFinal(data);
            // Decodes with the platform default charset, then trims whitespace and control
            // characters from both ends.
            return new String(decryptedBytes).trim();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null if setup fails; the callers' doFinal then throws, and their catch turns that
     * into a null result.
     */
    private static Cipher createCipher(int mode) {
        Cipher cipher = null;
        try {
            SecretKeySpec skSpec = new SecretKeySpec(AES_KEY.getBytes("UTF-8"), "AES");
            IvParameterSpec iv = new IvParameterSpec(AES_IV.getBytes("UTF-8"));
            cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(mode, skSpec, iv);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cipher;
    }
}
