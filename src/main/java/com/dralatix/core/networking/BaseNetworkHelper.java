package com.dralatix.core.networking;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the helpers that call the event's server.
 */
public class BaseNetworkHelper {

    /**
     * Turns a successful response into the callback's result.
     */
    public interface ResponseParser<T> {
        /**
         * A malformed response may throw here; callRPC then reports the failure value with the
         * error.
         */
        T parse(JSONObject response) throws JSONException;
    }

    protected QMUserManager mUserManager;
    private final QMQuickEvent mBaseQuickEvent;

    public BaseNetworkHelper(QMQuickEvent quickEvent) {
        mBaseQuickEvent = quickEvent;
        // Session tokens found in responses are stored in this user manager.
        mUserManager = quickEvent.getQMUserManager();
    }

    /**
     * @return a new map each call, so callers may add to it
     */
    public Map<String, String> getBaseQPHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-QM-AppId", mBaseQuickEvent.getAppId());
        return headers;
    }

    /**
     * A context for one request, never served from a cache.
     */
    public NetworkContext newNetworkContext() {
        NetworkContext context = new NetworkContext();
        context.setAppId(mBaseQuickEvent.getAppId());
        context.callbackKey = "";
        context.cacheRequired = false;
        return context;
    }

    /**
     * Calls the method on the event's server. The callback gets the parsed response, or the
     * failure value with the network or parse error.
     */
    protected <T> void callRPC(NetworkManagerInterface networkManager, String method, QPJsonRequestBody body, final QMCallback<T> callback, final T failure, final ResponseParser<T> parser) {
        // The context and headers are built fresh for each call, so one request's changes never
        // reach another.
        networkManager.callRPCMethodName(mBaseQuickEvent.getRPCUrl(method), newNetworkContext(), body, getBaseQPHeaders(), new NetworkCompletionBaseCallback(mUserManager) {
            @Override
            public boolean done(HashMap<String, String> headers, String result, NetworkManagerException exception) {
                // Runs first, so a session header is stored even when the call failed or the body
                // fails to parse.
                super.done(headers, result, exception);
                if (exception != null) {
                    // The callback gets exactly one done call: the failure value with the error,
                    // or the parsed result.
                    callback.done(failure, exception);
                    return false;
                }
                try {
                    // A body that is not a JSON object also throws JSONException and ends in the
                    // catch below.
                    callback.done(parser.parse(new JSONObject(result)), null);
                    // Like the base class, returns true only when a result was delivered.
                    return true;
                } catch (JSONException e) {
                    callback.done(failure, e);
                    return false;
                }
            }
        });
    }
}
