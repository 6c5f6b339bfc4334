package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.quickstart.localization.L;

/**
 * Gives the text of a key: the string resource named like the key.
 */
public class QMLocaleManager {

    private final Context mContext;

    public QMLocaleManager(Context context) {
        mContext = context;
    }

    public String getString(L key) {
        return getString(key, new String[0]);
    }

    /**
     * @param values filled into the text's placeholders, in order
     */
    public String getString(L key, String... values) {
        int id = getId(key);
        // Id 0 means no resource has that name. The key's name is then returned, and values are
        // not filled in.
        return id == 0 ? key.name() : mContext.getString(id, (Object[]) values);
    }

    public String getContainerString(L key, String fallback) {
        int id = getId(key);
        // Placeholders in the text are left unfilled.
        return id == 0 ? fallback : mContext.getString(id);
    }

    private int getId(L key) {
        // The resource is looked up by name on every call, and nothing is cached.
        return mContext.getResources().getIdentifier(key.name(), "string", mContext.getPackageName());
    }
}
