/*
 * Writes log lines to android.util.Log under a tag, either a class's simple name or a given
 * string, prefixed by the event's app id in brackets and an optional key. A logger is built per
 * call, as in QL.with(ctx, this).d(...).
 */
package com.dralatix.core.tools.log;

import android.util.Log;

import com.dralatix.core.QMContext;

/**
 * Logger that writes to android.util.Log, each line prefixed with its event and optional key.
 */
public class QL {

    private final String mTag;
    private final String mPrefix;
    private String mKey = "";

    private QL(QMContext context, String tag) {
        mTag = tag;
        // App id "abc" gives "[abc] "; a null context or app id gives no prefix.
        mPrefix = context == null || context.getAppId() == null ? "" : "[" + context.getAppId() + "] ";
    }

    public static QL with(QMContext context, Object source) {
        String name = source.getClass().getName();
        // Cuts the package: "com.x.NetworkManager" gives "NetworkManager", while an anonymous
        // class keeps its suffix, as in "NetworkManager$1".
        return new QL(context, name.substring(name.lastIndexOf('.') + 1));
    }

    public static QL tag(QMContext context, String tag) {
        return new QL(context, tag);
    }

    public QL key(String key) {
        // Changes this logger and returns it, so key("sync").d("done") logs "[abc] sync done"; a
        // second call replaces the key.
        mKey = key + " ";
        return this;
    }

    public void d(String message) {
        Log.d(mTag, mPrefix + mKey + message);
    }

    public void i(String message) {
        Log.i(mTag, mPrefix + mKey + message);
    }

    public void w(String message) {
        Log.w(mTag, mPrefix + mKey + message);
    }

    public void e(String message) {
        Log.e(mTag, mPrefix + mKey + message);
    }

    public void e(String message, Throwable throwable) {
        Log.e(mTag, mPrefix + mKey + message, throwable);
    }
}
