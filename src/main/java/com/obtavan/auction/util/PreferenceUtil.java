/*
 * Stores and reads single values in a named, private SharedPreferences file opened through the
 * application context. Writes choose the typed setter from the value's runtime class and are saved
 * asynchronously with apply. Reads choose the typed getter from the default value's class, so a
 * key has to be read with a default of the same type it was written with.
 */
package com.obtavan.auction.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtavan.auction.CustomApplication;

/**
 * SharedPreferences 读写，支持 String、Boolean、Long、Integer
 */
public class PreferenceUtil {

    private static SharedPreferences getPreferences(String file) {
        return CustomApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void putValue(String file, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(file).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Any other type, such as a Double, is stored as its toString text; a null value
            // stores a null string.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * 默认值的类型决定读取的类型
     */
    public static Object getValue(String file, String key, Object defValue) {
        SharedPreferences sp = getPreferences(file);
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        }
        // Null and String defaults end up here, so the stored value has to be a string for this
        // read.
        return sp.getString(key, (String) defValue);
    }
}
