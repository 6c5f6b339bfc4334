/*
 * Holds one push message as column values for the push messages table, assembled through Builder;
 * PushMessageDAO reads the package-visible values directly when inserting. Each setter puts one
 * column, and a later call for the same column replaces the earlier value. Columns that are never
 * set are simply absent.
 */
package com.dralatix.conference.pushmessaging.dao;

import android.content.ContentValues;

/**
 * One push message as the push messages table holds it.
 */
public class DataHolder {

    /**
     * Package-visible so the DAO in this package can insert the values without a getter.
     */
    final ContentValues mValues;

    private DataHolder(ContentValues values) {
        mValues = values;
    }

    public static class Builder {
        private final ContentValues mValues = new ContentValues();

        public Builder uuid(String uuid) {
            mValues.put("uuid", uuid);
            return this;
        }

        public Builder payload(String payload) {
            mValues.put("payload", payload);
            return this;
        }

        public Builder message(String message) {
            mValues.put("message", message);
            return this;
        }

        public Builder timestamp(String timestamp) {
            mValues.put("timestamp", timestamp);
            return this;
        }

        public Builder pushMessageId(String pushMessageId) {
            mValues.put("pushMessageId", pushMessageId);
            return this;
        }

        public Builder eventName(String eventName) {
            mValues.put("eventName", eventName);
            return this;
        }

        public Builder type(int type) {
            mValues.put("type", type);
            return this;
        }

        public Builder deeplinkUri(String deeplinkUri) {
            mValues.put("deeplinkUri", deeplinkUri);
            return this;
        }

        public DataHolder build() {
            // Copies the values, so the builder can keep being changed or build again without
            // altering holders already built.
            return new DataHolder(new ContentValues(mValues));
        }
    }
}
