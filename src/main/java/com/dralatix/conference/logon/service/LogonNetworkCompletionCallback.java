package com.dralatix.conference.logon.service;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;

/**
 * Completion of a log on call, knowing the log on type.
 */
public class LogonNetworkCompletionCallback extends NetworkCompletionBaseCallback {

    /**
     * The log on type this callback was made for; getType returns it.
     */
    private final LogonNetworkHelper.TYPE mType;

    public LogonNetworkCompletionCallback(QMUserManager userManager, LogonNetworkHelper.TYPE type) {
        super(userManager);
        mType = type;
    }

    public LogonNetworkHelper.TYPE getType() {
        return mType;
    }
}
