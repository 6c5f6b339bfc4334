package com.dralatix.core.tools.file;

import android.content.Context;

import com.dralatix.core.QMContext;

import java.io.File;

/**
 * Files of an event, in one folder per kind under the app's files folder.
 */
public class QMFileManager {

    public enum LOCAL_STORAGE_FOLDER_TYPE {
        WebsiteOfflineCache
    }

    private final Context mContext;

    public QMFileManager(Context context) {
        mContext = context;
    }

    public File getFile(QMContext qmContext, LOCAL_STORAGE_FOLDER_TYPE type, String name) {
        // For example, app id "abc" and name "page.html" give
        // files/abc/WebsiteOfflineCache/page.html.
        File folder = new File(new File(mContext.getFilesDir(), qmContext.getAppId()), type.name());
        // Creates any missing folders, so the returned file can be written at once.
        folder.mkdirs();
        return new File(folder, name);
    }
}
