/*
 * Gives typed reads with caller-supplied defaults and single-key writes over one preferences file,
 * reached through the application object that LifeUtil returns. Every write opens its own editor
 * and ends with apply, so readers see the new value at once while the disk write happens in the
 * background. Several puts in a row are therefore several separate commits.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 按名称打开的 SharedPreferences（应用进程私有）
 */
public class SP {

    private final SharedPreferences mPreferences;

    private SP(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * A new wrapper is made on each call, but the same name reaches the same preferences file, so
     * separate wrappers see one another's writes.
     */
    public static SP getSP(String name) {
        return new SP(LifeUtil.getApp().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
