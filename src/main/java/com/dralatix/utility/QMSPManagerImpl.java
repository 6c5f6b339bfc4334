/*
 * Adapts one private SharedPreferences file to QMSharedPreferenceManager; the no-argument
 * constructor opens the "persistence" file. Each write opens its own editor and applies it, so the
 * new value is visible to reads at once but reaches disk later.
 */
package com.dralatix.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values in one private preferences file: the app's persistence file unless another is named.
 */
public class QMSPManagerImpl implements QMSharedPreferenceManager {

    private final SharedPreferences mPreferences;

    public QMSPManagerImpl(Context context) {
        // Opens the same file that QMQuickEvent.getPersistenceSharedPreferences uses.
        this(context, "persistence");
    }

    public QMSPManagerImpl(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBooleanSharedPreferences(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public void putBooleanSharedPreferences(String key, boolean value) {
        // apply returns before the value is written to disk.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public String getStringSharedPreferences(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    @Override
    public void putStringSharedPreferences(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    @Override
    public boolean containsKey(String key) {
        return mPreferences.contains(key);
    }

    @Override
    public void removeKey(String key) {
        mPreferences.edit().remove(key).apply();
    }

    /**
     * This method and setBooleanValue are aliases for the boolean methods of the interface.
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        return getBooleanSharedPreferences(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        putBooleanSharedPreferences(key, value);
    }
}
