package com.dralatix.conference.logon.service;

import android.content.Context;

import com.dralatix.conference.logon.model.PasswordRule;
import com.dralatix.quickstart.configuration.QMCallback;

import java.util.ArrayList;
import java.util.Map;

public interface PasswordChangeNetworkHelper {
    /**
     * The callback gets the rules that the server found violated; empty when changed.
     */
    void changePassword(Context context, QMCallback<ArrayList<PasswordRule.P4SSW0RD_RULES>> qmCallback, String oldP4ssw0rd, String newP4ssw0rd);

    /**
     * The callback gets each rule with its value; every rule must be in the response.
     */
    void getPasswordRules(QMCallback<Map<PasswordRule.P4SSW0RD_RULES, Integer>> qmCallback);
}
