/*
 * Builds the JSON body of an RPC call from a method name and an ordered list of params, and
 * renders it two ways: in full for sending and with chosen params masked for logs. Params are
 * added through the Builder, and redact() marks whichever param was added just before it.
 */
package com.dralatix.core.networking.retrofit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The body of an RPC call: {"method": name, "params": [values in order]}. Redacted values are
 * hidden when the body is logged through toString().
 */
public class QPJsonRequestBody {

    private final String mMethod;
    private final List<Object> mParams;
    private final Set<Integer> mRedacted;

    private QPJsonRequestBody(Builder builder) {
        mMethod = builder.mMethod;
        // The body keeps the builder's own list and set, not copies, so adding to the builder
        // after build() changes this body too.
        mParams = builder.mParams;
        mRedacted = builder.mRedacted;
    }

    public String toJson() {
        return build(false);
    }

    @Override
    public String toString() {
        return build(true);
    }

    private String build(boolean redact) {
        JSONArray params = new JSONArray();
        for (int i = 0; i < mParams.size(); i++) {
            Object value = mParams.get(i);
            // Redacted indexes become "***" only for toString(); a null param is written as JSON
            // null. E.g. Builder("login").add("ann").add("pw").redact() sends params ["ann","pw"]
            // but logs ["ann","***"].
            params.put(redact && mRedacted.contains(i) ? "***" : value == null ? JSONObject.NULL : value);
        }
        try {
            return new JSONObject().put("method", mMethod).put("params", params).toString();
        } catch (JSONException e) {
            // put throws JSONException for a null method name; it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final String mMethod;
        private final List<Object> mParams = new ArrayList<Object>();
        private final Set<Integer> mRedacted = new HashSet<Integer>();

        public Builder(String method) {
            mMethod = method;
        }

        public Builder add(Object value) {
            mParams.add(value);
            return this;
        }

        /**
         * Hides the value added last when the body is logged.
         */
        public Builder redact() {
            // Index of the last param, so redact() must follow the add() it hides.
            mRedacted.add(mParams.size() - 1);
            return this;
        }

        public QPJsonRequestBody build() {
            return new QPJsonRequestBody(this);
        }
    }
}
