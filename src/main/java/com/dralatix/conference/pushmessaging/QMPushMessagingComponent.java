/*
 * Sends an event's push registration and unregistration calls to the server as RPC requests, and
 * hands out a DAO for the saved push messages. Both calls go through one private call method. It
 * builds the RPC URL from the method name and sends the JSON body with the base headers. It logs
 * any failure with the server's response data and passes every result on to the base network
 * callback. Neither call reports back to its caller.
 */
package com.dralatix.conference.pushmessaging;

import android.content.Context;

import com.dralatix.conference.pushmessaging.dao.PushMessageDAO;
import com.dralatix.core.networking.BaseNetworkHelper;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.HashMap;

/**
 * Push messages of an event: the device's registration with the server and the saved messages.
 */
public class QMPushMessagingComponent extends QMComponentBase {

    private static final String COMPONENT_KEY = "pushmessaging";
    /**
     * Each name serves both as the RPC method in the body and as the key for looking up its URL.
     */
    private static final String REGISTER_RPC_METHOD_NAME = "registerForPush";
    private static final String UNREGISTER_RPC_METHOD_NAME = "unregisterForPush";

    public QMPushMessagingComponent(Context context, QMQuickEvent quickEvent) {
        super(context, quickEvent);
    }

    public static String getComponentKey() {
        return COMPONENT_KEY;
    }

    /**
     * Registers the device's push token for the user that the user token names.
     */
    public void registerForPush(Context context, String userToken, String token) {
        call(new QPJsonRequestBody.Builder(REGISTER_RPC_METHOD_NAME).add(userToken).redact().add(token).build(), REGISTER_RPC_METHOD_NAME);
    }

    public void pushUnregisterForAttendee(String userToken) {
        call(new QPJsonRequestBody.Builder(UNREGISTER_RPC_METHOD_NAME).add(userToken).redact().build(), UNREGISTER_RPC_METHOD_NAME);
    }

    private void call(QPJsonRequestBody body, final String method) {
        final QMQuickEvent quickEvent = getQMQuickEvent();
        BaseNetworkHelper helper = new BaseNetworkHelper(quickEvent);
        quickEvent.getNetworkManager().callRPCMethodName(quickEvent.getRPCUrl(method), helper.newNetworkContext(), body, helper.getBaseQPHeaders(),
                new NetworkCompletionBaseCallback(quickEvent.getQMUserManager()) {
                    @Override
                    public boolean done(HashMap<String, String> headers, String result, NetworkManagerException exception) {
                        if (exception != null) {
                            QL.with(quickEvent.getQMContext(), this).w(method + " failed: " + exception.getResponseData());
                        }
                        // Failures are logged and then still passed to the base callback, whose
                        // return value is kept.
                        return super.done(headers, result, exception);
                    }
                });
    }

    /**
     * Returns a new DAO on each call, built over the given event's database manager rather than
     * this component's.
     */
    public PushMessageDAO getPushMessageDAO(QMQuickEvent quickEvent) {
        return new PushMessageDAO(quickEvent.getDatabaseManager());
    }
}
