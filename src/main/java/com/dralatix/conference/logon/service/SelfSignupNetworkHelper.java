package com.dralatix.conference.logon.service;

import com.dralatix.conference.logon.model.PasswordRule;
import com.dralatix.quickstart.configuration.QMCallback;

import java.util.HashMap;

public interface SelfSignupNetworkHelper {
    /**
     * The callback gets the count of accounts registered with the email.
     */
    void getRegisteredUsernames(QMCallback<Integer> qmCallback, String email);

    /**
     * The callback gets each rule with its value; every rule must be in the response.
     */
    void getPasswordRule(QMCallback<HashMap<PasswordRule.P4SSW0RD_RULES, Integer>> qmCallback);

    /**
     * The callback gets the new account's "attendeeId" and "username".
     */
    void postNewAttendee(QMCallback<HashMap<String, String>> qmCallback, String firstName, String lastName, String email, String password);
}
