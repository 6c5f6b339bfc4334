/*
 * Sends the password request RPC with the email and the reset flag, and reports whether the server
 * says the email was sent.
 */
package com.dralatix.conference.logon.service;

import android.content.Context;

import com.dralatix.core.networking.BaseNetworkHelper;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.json.JSONObject;

public class PasswordRequestNetworkHelperImpl extends BaseNetworkHelper implements PasswordRequestNetworkHelper {

    private static final String REQUEST_P4SSW0RD_RPC_METHOD_NAME = "requestPassword";

    private final NetworkManagerInterface mNetworkManager;

    public PasswordRequestNetworkHelperImpl(QMQuickEvent quickEvent, Context context, NetworkManagerInterface networkManager) {
        super(quickEvent);
        mNetworkManager = networkManager;
    }

    @Override
    public void requestPassword(QMCallback<Boolean> qmCallback, String email, boolean isPasswordReset) {
        // The arguments go in the order email, then flag, and none is followed by redact, unlike
        // in the password calls.
        QPJsonRequestBody body = new QPJsonRequestBody.Builder(REQUEST_P4SSW0RD_RPC_METHOD_NAME).add(email).add(isPasswordReset).build();
        callRPC(mNetworkManager, REQUEST_P4SSW0RD_RPC_METHOD_NAME, body, qmCallback, false, new ResponseParser<Boolean>() {
            @Override
            public Boolean parse(JSONObject response) {
                // optBoolean yields false when "sent" is missing or unreadable, so an odd answer
                // reads as not sent rather than as an error.
                return response.optBoolean("sent");
            }
        });
    }
}
