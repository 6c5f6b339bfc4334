/*
 * Pairs each password rule, named as the server names it, with the localization key of its label.
 * The enum constant names also serve as rule names in change responses and as JSON keys in rules
 * responses. Renaming a constant therefore breaks that parsing.
 */
package com.dralatix.conference.logon.model;

import com.dralatix.quickstart.localization.L;

/**
 * A password rule's text key and the string resource that describes it.
 */
public class PasswordRule {

    /**
     * valueOf on a name that matches no constant throws IllegalArgumentException.
     */
    public enum P4SSW0RD_RULES {
        minLength(L.LABEL_PASSWORD_RULE_MIN_LENGTH),
        oneLowerCase(L.LABEL_PASSWORD_RULE_MIN_LOWER_CHARS),
        oneUpperCase(L.LABEL_PASSWORD_RULE_MIN_UPPER_CHARS),
        oneDigit(L.LABEL_PASSWORD_RULE_MIN_NUMBERS),
        oneSpecialCharacter(L.LABEL_PASSWORD_RULE_MIN_SPECIAL_CHARS),
        cannotContainUserName(L.LABEL_PASSWORD_RULE_USERNAME),
        matches(L.LABEL_PASSWORD_RULE_MATCH);

        private final L mStringKey;

        P4SSW0RD_RULES(L stringKey) {
            mStringKey = stringKey;
        }

        public L getStringKey() {
            return mStringKey;
        }
    }

    private final L mStringKey;
    private final int mStringRes;

    public PasswordRule(L stringKey, int stringRes) {
        mStringKey = stringKey;
        mStringRes = stringRes;
    }
}
