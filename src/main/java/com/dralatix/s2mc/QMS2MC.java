/*
 * Wraps the bundle of a push message. getCommand reads its "command" entry. wipe erases local
 * state in order: it tears down the container event so its database is closed, empties and deletes
 * every preferences file, deletes every database, then empties the files and cache folders.
 */
package com.dralatix.s2mc;

import android.content.Context;
import android.os.Bundle;

import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.io.File;

/**
 * A command that the server sends to the app inside a push message.
 */
public class QMS2MC {

    private final Bundle mBundle;
    private final Context mContext;

    public QMS2MC(Bundle bundle, Context context) {
        mBundle = bundle;
        mContext = context.getApplicationContext();
    }

    public String getCommand() {
        // Returns "" when the bundle has no command.
        return mBundle.getString("command", "");
    }

    /**
     * Clears the app's stored data: preferences, databases, files and cache.
     */
    public void wipe(QMMultiEventManager appUpgrade) {
        QMQuickEvent container = appUpgrade.getContainerQuickEvent();
        if (container != null) {
            container.tearDown();
        }
        String[] preferences = new File(mContext.getApplicationInfo().dataDir, "shared_prefs").list();
        for (int i = 0; preferences != null && i < preferences.length; i++) {
            // Files in shared_prefs are named with ".xml"; stripping it gives the name
            // getSharedPreferences expects, so "persistence.xml" becomes "persistence". Clearing
            // through an editor also empties the in-memory copy that open preferences objects
            // still read.
            String name = preferences[i].replaceFirst("\\.xml$", "");
            mContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
            mContext.deleteSharedPreferences(name);
        }
        for (String database : mContext.databaseList()) {
            mContext.deleteDatabase(database);
        }
        deleteContents(mContext.getFilesDir());
        deleteContents(mContext.getCacheDir());
    }

    private void deleteContents(File folder) {
        File[] files = folder.listFiles();
        // Depth first: a folder's contents are removed before the folder itself, because
        // File.delete fails on a non-empty directory. The top folder passed in is kept.
        for (int i = 0; files != null && i < files.length; i++) {
            deleteContents(files[i]);
            files[i].delete();
        }
    }
}
