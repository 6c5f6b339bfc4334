/*
 * Backs self sign-up with three RPCs: counting the accounts registered to an email, fetching the
 * password rules and creating the new attendee. Each call builds a request from its method name
 * and arguments and passes it to callRPC with the shared network manager. It then parses the JSON
 * answer with getInt or getString, so a missing field throws from the parser. The rules call
 * reuses PasswordChangeNetworkHelperImpl.parseRules, which needs every rule in the answer.
 */
package com.dralatix.conference.logon.service;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference.logon.model.PasswordRule.P4SSW0RD_RULES;
import com.dralatix.core.networking.BaseNetworkHelper;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class SelfSignupNetworkHelperImpl extends BaseNetworkHelper implements SelfSignupNetworkHelper {

    private static final String GET_REGISTERED_USERNAMES_RPC_METHOD_NAME = "getRegisteredUsernames";
    private static final String GET_P4SSW0RD_RULES_RPC_METHOD_NAME = "getPasswordRules";
    private static final String POST_NEW_ATTENDEE_RPC_METHOD_NAME = "postNewAttendee";

    private final NetworkManagerInterface mNetworkManager;

    public SelfSignupNetworkHelperImpl(QMQuickEvent quickEvent, QMLogonComponent logonComponent, NetworkManagerInterface networkManager) {
        super(quickEvent);
        mNetworkManager = networkManager;
    }

    @Override
    public void getRegisteredUsernames(QMCallback<Integer> qmCallback, String email) {
        QPJsonRequestBody body = new QPJsonRequestBody.Builder(GET_REGISTERED_USERNAMES_RPC_METHOD_NAME).add(email).build();
        callRPC(mNetworkManager, GET_REGISTERED_USERNAMES_RPC_METHOD_NAME, body, qmCallback, null, new ResponseParser<Integer>() {
            @Override
            public Integer parse(JSONObject response) throws JSONException {
                // getInt also accepts a numeric string, e.g. "2" gives 2.
                return response.getInt("count");
            }
        });
    }

    @Override
    public void getPasswordRule(QMCallback<HashMap<P4SSW0RD_RULES, Integer>> qmCallback) {
        QPJsonRequestBody body = new QPJsonRequestBody.Builder(GET_P4SSW0RD_RULES_RPC_METHOD_NAME).build();
        callRPC(mNetworkManager, GET_P4SSW0RD_RULES_RPC_METHOD_NAME, body, qmCallback, null, new ResponseParser<HashMap<P4SSW0RD_RULES, Integer>>() {
            @Override
            public HashMap<P4SSW0RD_RULES, Integer> parse(JSONObject response) throws JSONException {
                // Shares parsing with the password change helper, so both callers need the same
                // full set of rules.
                return PasswordChangeNetworkHelperImpl.parseRules(response);
            }
        });
    }

    @Override
    public void postNewAttendee(QMCallback<HashMap<String, String>> qmCallback, String firstName, String lastName, String email, String password) {
        QPJsonRequestBody body = new QPJsonRequestBody.Builder(POST_NEW_ATTENDEE_RPC_METHOD_NAME).add(firstName).add(lastName).add(email)
                .add(password).redact().build();
        callRPC(mNetworkManager, POST_NEW_ATTENDEE_RPC_METHOD_NAME, body, qmCallback, null, new ResponseParser<HashMap<String, String>>() {
            @Override
            public HashMap<String, String> parse(JSONObject response) throws JSONException {
                // The map holds exactly these two keys and both are required; a missing one throws
                // JSONException before any map is returned.
                HashMap<String, String> account = new HashMap<String, String>();
                account.put("attendeeId", response.getString("attendeeId"));
                account.put("username", response.getString("username"));
                return account;
            }
        });
    }
}
