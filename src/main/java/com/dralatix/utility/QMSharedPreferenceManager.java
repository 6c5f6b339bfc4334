/*
 * Key-value store for booleans and strings; each read takes a default to return when the key has
 * no stored value.
 */
package com.dralatix.utility;

/**
 * Values kept across restarts.
 */
public interface QMSharedPreferenceManager {
    boolean getBooleanSharedPreferences(String key, boolean defaultValue);

    void putBooleanSharedPreferences(String key, boolean value);

    String getStringSharedPreferences(String key, String defaultValue);

    void putStringSharedPreferences(String key, String value);

    boolean containsKey(String key);

    void removeKey(String key);
}
