/*
 * Sends login, password-encryption and logout RPC calls to the event server and turns the JSON
 * replies into user-manager state. The login and encryption methods merge the base headers with
 * optional caller headers, build a request body with the secret redacted, and pass it to the
 * network manager with a completion callback from one of the callback factories. A login reply
 * containing an attendee is parsed either as the first step of a container login or as a regular
 * login. The regular login stores tokens, the password-change flag and the attendee, and restarts
 * the analytics session; outcomes reach the caller through a QMCallback.
 */
package com.dralatix.conference.logon.service;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.conference.analytics.v1.QMAnalyticsHelper;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.events.UnknownTableColumnEvent;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.core.networking.BaseNetworkHelper;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network helper for the logon RPCs. It uses the quick event for URLs and app id, and the user
 * manager field inherited from BaseNetworkHelper.
 */
public class LogonNetworkHelperImpl extends BaseNetworkHelper implements LogonNetworkHelper {

    /**
     * RPC method names written into the request bodies; the login name is also used to build the
     * RPC URL for both login variants and for the encryption call.
     */
    private static final String LOGIN_RPC_METHOD_NAME = "login";
    private static final String LOGIN_WITH_ENCRYPTED_P4SSW0RD_RPC_METHOD_NAME = "loginWithEncryptedPassword";
    private static final String GET_ENCRYPTED_P4SSW0RD_RPC_METHOD_NAME = "encryptPassword";
    private static final String LOGOUT_RPC_METHOD_NAME = "logout";
    /**
     * Source of RPC URLs, the app id, container-login mode and the container user manager; can be
     * replaced through setQMQuickEvent.
     */
    private QMQuickEvent mQuickEvent;
    /**
     * Taken from the quick event in the constructor and used only for logging and for the posted
     * UnknownTableColumnEvent.
     */
    QMContext mQMContext;
    NetworkManagerInterface networkManager;

    public LogonNetworkHelperImpl(QMQuickEvent quickEvent, NetworkManagerInterface networkManager) {
        super(quickEvent);
        mQMContext= quickEvent.getQMContext();
        this.mQuickEvent = quickEvent;
        this.networkManager = networkManager;
    }

    @Override
    public void logOn(QMCallback<Boolean> completionCallback, String userName, String watchword, Boolean getUserInfo, TYPE type, QMCallback<Integer> progressCallback) {
        // Passes null headers, so only the base headers are sent.
        logOn(completionCallback, userName, watchword, getUserInfo, type, progressCallback, null);
    }

    /**
     * @param userName - The username of the user logging on
     * @param watchword - the secret sent to the server; it is redacted in the request body
     * @param getUserInfo - passed to the server with the login request
     * @param type - the login type, sent to the server as a string
     * @param completionCallback - callback will be called when response returned by the server
     */
    @Override
    public void logOn(final QMCallback<Boolean> completionCallback, String userName, String watchword, Boolean getUserInfo, final TYPE type, QMCallback<Integer> progressCallback, Map<String, String> headers) {
        // putAll runs after the base headers are fetched, so a caller header with the same key as
        // a base header replaces the base value.
        String rpcUrl = mQuickEvent.getRPCUrl(LOGIN_RPC_METHOD_NAME);
        Map<String, String> requiredHeaders = getBaseQPHeaders();
        if(headers != null){
            requiredHeaders.putAll(headers);
        }
        // Server parameters are positional: user name, secret, getUserInfo, then the type's string
        // form. redact() comes right after the secret, the value the parameter docs say is
        // redacted.
        QPJsonRequestBody requestBody = new QPJsonRequestBody.Builder(LOGIN_RPC_METHOD_NAME)
                .add(userName)
                .add(watchword)
                .redact()
                .add(getUserInfo)
                .add(type.toString())
                .build();
        // The merged request headers go to the callback as well, because a regular login in
        // container mode copies them into the response headers before the base callback runs.
        NetworkCompletionCallback cb = getLogOnCallback(completionCallback, type, requiredHeaders);
        networkManager.callRPCMethodName(rpcUrl, getCurrentContext(), requestBody, requiredHeaders, cb);
    }

    @Override
    public void logOut(Context context, QMCallback<Boolean> completionCallback) {
        NetworkCompletionCallback cb = getLogOutCallback(completionCallback);
        String rpcUrl = mQuickEvent.getRPCUrl(LOGOUT_RPC_METHOD_NAME);
        QPJsonRequestBody requestBody;
        // In container mode the token of the container user manager is sent, otherwise the token
        // of this helper's user manager.
        if(mQuickEvent.isContainerLogin()){
            requestBody = new QPJsonRequestBody.Builder(LOGOUT_RPC_METHOD_NAME).add(mQuickEvent.getQMContainerUserManager().getUserAuthenticationToken()).redact().build();
        }else{
            requestBody = new QPJsonRequestBody.Builder(LOGOUT_RPC_METHOD_NAME).add(mUserManager.getUserAuthenticationToken()).redact().build();
        }
        // Logout takes no caller headers, so only the base headers are sent.
        networkManager.callRPCMethodName(rpcUrl, getCurrentContext(), requestBody, getBaseQPHeaders(), cb );
    }

    @Override
    public void getEncryptedPassword(QMCallback<String> completionCallback, String watchword, String attendeeId, TYPE type, Map<String, String> headers) {
        String rpcUrl = mQuickEvent.getRPCUrl(LOGIN_RPC_METHOD_NAME);
        Map<String, String> requiredHeaders = getBaseQPHeaders();
        if(headers != null){
            requiredHeaders.putAll(headers);
        }
        // Two positional parameters: the secret, which is redacted, and the attendee id.
        QPJsonRequestBody requestBody = new QPJsonRequestBody.Builder(GET_ENCRYPTED_P4SSW0RD_RPC_METHOD_NAME)
                .add(watchword)
                .redact()
                .add(attendeeId)
                .build();
        NetworkCompletionCallback cb = getEncryptPasswordCallback(completionCallback, type, requiredHeaders);
        networkManager.callRPCMethodName(rpcUrl, getCurrentContext(), requestBody, requiredHeaders, cb );
    }

    @Override
    public void logOnWithEncryptedPassword(final QMCallback<Boolean> completionCallback, String userName, String encryptedPassword, Boolean getUserInfo, final TYPE type, Map<String, String> headers) {
        // Same flow as logOn, with a different RPC method name in the body and no progress
        // callback; the reply is handled by the same logon callback.
        String rpcUrl = mQuickEvent.getRPCUrl(LOGIN_RPC_METHOD_NAME);
        Map<String, String> requiredHeaders = getBaseQPHeaders();
        if(headers != null){
            requiredHeaders.putAll(headers);
        }
        QPJsonRequestBody requestBody = new QPJsonRequestBody.Builder(LOGIN_WITH_ENCRYPTED_P4SSW0RD_RPC_METHOD_NAME)
                .add(userName)
                .add(encryptedPassword)
                .redact()
                .add(getUserInfo)
                .add(type.toString())
                .build();
        NetworkCompletionCallback cb = getLogOnCallback(completionCallback, type, requiredHeaders);
        networkManager.callRPCMethodName(rpcUrl, getCurrentContext(), requestBody, requiredHeaders, cb );
    }

    // complete callbacks
    public NetworkCompletionCallback getLogOnCallback (final QMCallback<Boolean> callback, final TYPE type, final Map<String, String> requiredHeaders) {
        // On success the result starts as true, so a reply with no "attendee" key still counts as
        // a successful login and leaves the user managers unchanged.
        return new LogonNetworkCompletionCallback(mUserManager, type) {
            @Override
            public boolean done (HashMap<String, String> headers, String result, NetworkManagerException networkManagerException) {
                boolean isLoginSuccess = false;
                if ( networkManagerException != null ) {
                    if (callback != null) {
                        if(headers != null){
                            // Response headers are attached to the exception before it is handed
                            // to the caller, so the caller can read them from the error.
                            networkManagerException.addAllResponseHeaders(headers);
                        }
                        callback.done(isLoginSuccess, networkManagerException);
                    }
                } else {
                    try {
                        isLoginSuccess = true;
                        JSONObject response = new JSONObject(result);
                        if(response.has(KEY_ATTENDEE)){
                            // A container login whose container user is not yet logged in takes
                            // the container first-step parse; every other reply with an attendee
                            // takes the regular parse.
                            if(mQuickEvent.isContainerLogin() && !mQuickEvent.getQMContainerUserManager().getUserContainerLoggedIn()){
                                isLoginSuccess = parseContainerLogOnSuccessResponses(response);
                            }else{
                                isLoginSuccess = parseLogOnSuccessResponses(response, getType());
                                if(mQuickEvent.isContainerLogin()){
                                    if(requiredHeaders != null){
                                        headers.putAll(requiredHeaders);
                                    }
                                }
                            }
                        }
                        // The base callback runs only after parsing; if parsing throws, the catch
                        // below skips it.
                        super.done (headers, result, networkManagerException);
                    } catch (Exception e) {
                        QL.with(mQMContext, this).e("Error parsing success response for log on ", e);
                        // Any exception, JSON or otherwise, turns the result into false, but the
                        // caller is still told below, with false and a null error rather than the
                        // exception.
                        isLoginSuccess = false;
                    }
                    // Without a callback the method returns false even when the login was parsed
                    // successfully.
                    if (callback != null)
                        callback.done(isLoginSuccess,null);
                    else
                        isLoginSuccess = false;
                }
                return isLoginSuccess;
            }
        };
    }

    public NetworkCompletionCallback getEncryptPasswordCallback (final QMCallback<String> callback, final TYPE type, final Map<String, String> requiredHeaders) {
        return new LogonNetworkCompletionCallback(mUserManager, type) {
            @Override
            public boolean done (HashMap<String, String> headers, String result, NetworkManagerException networkManagerException) {
                // The result is true only when a callback exists and the reply parsed; the caller
                // gets the encrypted value, null, or an error.
                boolean success = false;
                String encryptedPassword = null;
                if ( networkManagerException != null ) {
                    if (callback != null) {
                        if(headers != null){
                            networkManagerException.addAllResponseHeaders(headers);
                        }
                        callback.done(null, networkManagerException);
                    }
                } else {
                    try {
                        JSONObject response = new JSONObject(result);
                        // A reply without "passwordToken" is not an error: the caller receives
                        // null with a null exception.
                        if(response.has(KEY_PASSWORD_TOKEN)){
                            encryptedPassword = response.getString(KEY_PASSWORD_TOKEN);
                        }
                    } catch (Exception e) {
                        QL.with(mQMContext, this).e("Error parsing success response for getting encrypted password", e);
                        if (callback != null) {
                            callback.done(null, e);
                        }
                        // A malformed reply returns false and passes the parse exception to the
                        // caller.
                        return success;
                    }
                    if (callback != null) {
                        success = true;
                        callback.done(encryptedPassword, null);
                    }
                }
                return success;
            }
        };
    }

    public NetworkCompletionCallback getLogOutCallback (final QMCallback<Boolean> callback) {
        // Maps the outcome to a Boolean for the caller and returns true whether the logout failed
        // or not.
        return new NetworkCompletionBaseCallback(mUserManager){
            @Override
            public boolean done (HashMap<String, String> headers, String result, NetworkManagerException exception) {
                if (callback != null) {
                    if ( exception != null ) {
                        callback.done(false, exception);
                    } else {
                        callback.done(true, null);
                    }
                }
                return true;
            }
        };
    }
    //*******************************************************************************************************************

    private static final String KEY_ATTENDEE = "attendee";
    /**
     * JSON keys read from login and encryption replies.
     */
    private static final String KEY_ATTENDEE_ID = "attendeeId";
    private static final String KEY_NEED_CHANGE_PASSWORD = "needChangePassword";
    private static final String KEY_PASSWORD_TOKEN = "passwordToken";
    private static final String KEY_SSO_TOKEN = "ssoToken";
    private static final String KEY_TOKEN = "token";

    /**
     * A new context is built for each request, with the quick event's app id, an empty callback
     * key and caching off.
     */
    private NetworkContext getCurrentContext () {
        NetworkContext currentContext = new NetworkContext ();
        currentContext.setAppId(mQuickEvent.getAppId());
        currentContext.callbackKey = "";
        currentContext.cacheRequired = false;
        return currentContext;
    }

    /**
     * Parses the first step of a container login. The container user counts as logged in only when
     * the response has an "attendee" object. The token goes to the container user manager as the
     * permanent token if no password change is pending, and as the temporary token otherwise.
     */
    private boolean parseContainerLogOnSuccessResponses(JSONObject response) throws JSONException{
        Iterator<String> keys = response.keys();
        String attendeeID = null;
        boolean isLoginSuccess = false;
        String token = "";
        QMUserManager containerUserManager = mQuickEvent.getQMContainerUserManager();
        // The flag is cleared before the loop, so a reply without "needChangePassword" leaves it
        // false.
        containerUserManager.setNeedChangePassword(false);

        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals(KEY_ATTENDEE)) {
                // getString throws if the attendee object has no "attendeeId"; the exception
                // propagates to the logon callback, which reports failure.
                attendeeID = response.getJSONObject(key).getString(KEY_ATTENDEE_ID);
                isLoginSuccess = true;
            } else if (KEY_TOKEN.equals(key)) {
                token = response.get(key).toString();
            } else if (KEY_NEED_CHANGE_PASSWORD.equals(key)) {
                // Only a value whose text is "1" sets the flag: the number 1 or the string "1"
                // gives true, while true, "true" or 0 give false.
                boolean needChangePassword = response.get(key).toString().equalsIgnoreCase("1");
                containerUserManager.setNeedChangePassword(needChangePassword);
            } else if (KEY_SSO_TOKEN.equals(key)) {
                containerUserManager.setUserAuthenticationSSOToken(response.get(key).toString());
            }
        }
        if(isLoginSuccess){
            // The logon time and container state are recorded only when an attendee object was
            // found.
            mQuickEvent.setLastLogonTime(System.currentTimeMillis(), attendeeID);
            containerUserManager.setUserContainerLoggedIn(true);
            containerUserManager.setUserAttendeeId(attendeeID);
            // With no pending password change the token becomes the container user's permanent
            // token and the user counts as logged in. Otherwise the token is kept as the temporary
            // token and the user is not marked logged in.
            if(!containerUserManager.getNeedChangePassword()){
                containerUserManager.setUserLoggedIn(true);
                containerUserManager.setUserLastSeenMillis(System.currentTimeMillis());
                containerUserManager.setUserAuthenticationToken(token);
            }else{
                containerUserManager.setUserAuthenticationTemporaryToken(token);
            }
        }

        return isLoginSuccess;
    }

    /**
     * Parses a regular login reply into the user manager: it builds the attendee from the
     * "attendee" object, stores the token, and for non-SAML logins sets the password-change flag
     * from the reply. It returns true when the attendee parsed or a password change is pending.
     */
    protected boolean parseLogOnSuccessResponses (JSONObject response, TYPE type) throws JSONException {

        //Parse the authenticating attendee out of the response
        QMAttendeesComponent qpAttendeesComponent = (QMAttendeesComponent)mQuickEvent.getQMComponentsByKey().get(QMAttendeesComponent.getComponentKey());
        AttendeeDAO attendeeDAO = qpAttendeesComponent.getQPAttendeeDAO ();
        boolean isLoginSuccess = true;
        QMAttendee qmAttendee = null;

        Iterator<String> keys = response.keys ( );
        String token = "";
        // Cleared first, so a reply without the key, or any SAML reply, leaves no password change
        // pending.
        mUserManager.setNeedChangePassword(false);
        while ( keys.hasNext ( ) ) {
            String key = keys.next ( );
            if ( KEY_ATTENDEE.equals( key ) ) {
                JSONObject obj = response.getJSONObject ( key );
                try {
                    // When the JSON has a column the local table lacks, the attendee stays null,
                    // the login counts as failed, and an event reports the unknown column.
                    qmAttendee = attendeeDAO.init(obj);
                } catch(UnknownTableColumnException e) {
                    isLoginSuccess = false;
                    QMEventBus.getInstance().post(new UnknownTableColumnEvent(mQMContext, e.getMessage()));
                }
            } else if ( KEY_TOKEN.equals( key ) ) {
                token = response.get( key ).toString();
            } else if ( KEY_NEED_CHANGE_PASSWORD.equals( key ) && type != TYPE.SAML) {
                boolean needChangePassword = response.get( key ).toString().equalsIgnoreCase("1");
                mUserManager.setNeedChangePassword(needChangePassword);
            }
        }

        // The token is stored only when the attendee parsed or no attendee was present. With a
        // pending change it is stored as temporary and the user is not marked logged in below.
        if ( isLoginSuccess ) {
            if(mUserManager.getNeedChangePassword()){
                mUserManager.setUserAuthenticationTemporaryToken(token);
            }else{
                mUserManager.setUserAuthenticationToken(token);
            }
            // With no attendee in the reply the logon time is recorded with a null attendee id.
            mQuickEvent.setLastLogonTime(System.currentTimeMillis(), qmAttendee == null?null:qmAttendee.getAttendeeId());  
        }

        if (qmAttendee != null) {

            try {
                // A save failure is only logged; the login still proceeds with the unsaved
                // attendee.
                qmAttendee.save ( );
            } catch ( Exception e ) {
                QL.with(mQMContext, this).w("Could not save the logged in Attendee");
            }

            String currAttendeeId = qmAttendee.getAttendeeId();

            // The current analytics session is sent before a new one starts for this attendee; an
            // empty id skips both steps.
            if(!TextUtils.isEmpty(currAttendeeId)){
                QMAnalyticsHelper analyticsHelper = mQuickEvent.getQMAnalyticsHelper();
                analyticsHelper.sendAnalyticsSession();
                analyticsHelper.startSession(false, currAttendeeId, true);
            }

            mUserManager.logInUser ( qmAttendee );
            // Logged-in state and last-seen time are set only when no password change is pending.
            if(!mUserManager.getNeedChangePassword()){
                mUserManager.setUserLoggedIn(isLoginSuccess);
                mUserManager.setUserLastSeenMillis(System.currentTimeMillis());
            }
        }

        // Example: an unknown-column failure with "needChangePassword" set to "1" on a non-SAML
        // login returns true, though no token was stored.
        return isLoginSuccess || mUserManager.getNeedChangePassword();
    }

    /**
     * Replaces the quick event used for URLs and state; mQMContext keeps the context taken in the
     * constructor.
     */
    protected void setQMQuickEvent(QMQuickEvent quickEvent){
        this.mQuickEvent = quickEvent;
    }

    /**
     * Replaces the inherited user manager that the regular login parse, the non-container logout
     * token and callbacks created after this call use.
     */
    public void setUserManager(QMUserManager userManager) {
        this.mUserManager = userManager;
    }

}
