package com.dralatix.conference.logon.service;

import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Requests for a link to create or reset the password.
 */
public interface PasswordRequestNetworkHelper {
    /**
     * Asks the server to email a link to create (isPasswordReset false) or reset the password.
     */
    void requestPassword(QMCallback<Boolean> qmCallback, String email, boolean isPasswordReset);
}
