/*
 * Wraps a named SharedPreferences file with typed save and get calls, each save written on its
 * own.
 */
package com.dorvatia.salespeed0.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private SharedPreferences file, named by the caller. Missing values read as null, 0, 0L,
 * true (getBoolean) or false (getBooleanF).
 */
public class SharedPreferenceUtil {

    private final SharedPreferences share;

    public SharedPreferenceUtil(Context context, String name) {
        // Instances built with the same name read and write the same file.
        share = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        // commit writes on the calling thread before returning, and each save opens its own
        // editor, so every call stores one key.
        share.edit().putString(key, value).commit();
    }

    public String get(String key) {
        return share.getString(key, null);
    }

    public void saveInt(String key, int value) {
        share.edit().putInt(key, value).commit();
    }

    public int getInt(String key) {
        return share.getInt(key, 0);
    }

    public void saveLong(String key, long value) {
        share.edit().putLong(key, value).commit();
    }

    public long getLong(String key) {
        return share.getLong(key, 0L);
    }

    public void saveBoolean(String key, boolean value) {
        share.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        // With default true, an unset key reads as set here; getBooleanF reads the same key as
        // false when unset.
        return share.getBoolean(key, true);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return share.getBoolean(key, defValue);
    }

    public boolean getBooleanF(String key) {
        return share.getBoolean(key, false);
    }
}
