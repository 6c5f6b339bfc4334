/*
 * Sends the password change and password rules RPCs and turns their JSON answers into a rule list
 * or a rule map. A change answer with no violated rules also updates the stored user state,
 * swapping the temporary token for the new one. parseRules is shared with the self sign-up helper,
 * so both read the rules response the same way.
 */
package com.dralatix.conference.logon.service;

import android.content.Context;

import com.dralatix.conference.logon.model.PasswordRule.P4SSW0RD_RULES;
import com.dralatix.core.networking.BaseNetworkHelper;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PasswordChangeNetworkHelperImpl extends BaseNetworkHelper implements PasswordChangeNetworkHelper {

    private static final String CHANGE_P4SSW0RD_RPC_METHOD_NAME = "changePassword";
    private static final String GET_P4SSW0RD_RULES_RPC_METHOD_NAME = "getPasswordRules";

    private final NetworkManagerInterface mNetworkManager;

    public PasswordChangeNetworkHelperImpl(QMQuickEvent quickEvent, Context context, NetworkManagerInterface networkManager) {
        super(quickEvent);
        mNetworkManager = networkManager;
    }

    /**
     * Sent with the temporary token while a change is forced, else with the user's token. On
     * success the user is logged on with the new token, and the temporary one is dropped.
     */
    @Override
    public void changePassword(Context context, QMCallback<ArrayList<P4SSW0RD_RULES>> qmCallback, String oldP4ssw0rd, String newP4ssw0rd) {
        String token = mUserManager.getNeedChangePassword() ? mUserManager.getUserAuthenticationTemporaryToken() : mUserManager.getUserAuthenticationToken();
        QPJsonRequestBody body = new QPJsonRequestBody.Builder(CHANGE_P4SSW0RD_RPC_METHOD_NAME).add(token).redact()
                .add(oldP4ssw0rd).redact().add(newP4ssw0rd).redact().build();
        callRPC(mNetworkManager, CHANGE_P4SSW0RD_RPC_METHOD_NAME, body, qmCallback, null, new ResponseParser<ArrayList<P4SSW0RD_RULES>>() {
            @Override
            public ArrayList<P4SSW0RD_RULES> parse(JSONObject response) throws JSONException {
                ArrayList<P4SSW0RD_RULES> violated = new ArrayList<P4SSW0RD_RULES>();
                JSONArray rules = response.optJSONArray("violatedRules");
                // A missing or null "violatedRules" array counts as no violations and so takes the
                // success path below.
                for (int i = 0; rules != null && i < rules.length(); i++) {
                    // A rule name that matches no constant throws IllegalArgumentException from
                    // valueOf, which is not a JSONException.
                    violated.add(P4SSW0RD_RULES.valueOf(rules.getString(i)));
                }
                // The new token is read first, so if "token" is missing, getString throws before
                // any stored value changes.
                if (violated.isEmpty()) {
                    mUserManager.setUserAuthenticationToken(response.getString("token"));
                    // Writing null removes the temporary token's key from the preferences.
                    mUserManager.setUserAuthenticationTemporaryToken(null);
                    mUserManager.setNeedChangePassword(false);
                    mUserManager.setUserLoggedIn(true);
                }
                return violated;
            }
        });
    }

    @Override
    public void getPasswordRules(QMCallback<Map<P4SSW0RD_RULES, Integer>> qmCallback) {
        // The rules request carries only its method name, no token.
        QPJsonRequestBody body = new QPJsonRequestBody.Builder(GET_P4SSW0RD_RULES_RPC_METHOD_NAME).build();
        callRPC(mNetworkManager, GET_P4SSW0RD_RULES_RPC_METHOD_NAME, body, qmCallback, null, new ResponseParser<Map<P4SSW0RD_RULES, Integer>>() {
            @Override
            public Map<P4SSW0RD_RULES, Integer> parse(JSONObject response) throws JSONException {
                return parseRules(response);
            }
        });
    }

    /**
     * @return each rule with its value; every rule must be in the response
     */
    static HashMap<P4SSW0RD_RULES, Integer> parseRules(JSONObject response) throws JSONException {
        HashMap<P4SSW0RD_RULES, Integer> rules = new HashMap<P4SSW0RD_RULES, Integer>();
        for (P4SSW0RD_RULES rule : P4SSW0RD_RULES.values()) {
            // getInt throws on a missing rule or a value it cannot read as an int, so one absent
            // rule fails the whole response; e.g. an answer without "matches" yields no map.
            rules.put(rule, response.getInt(rule.name()));
        }
        return rules;
    }
}
