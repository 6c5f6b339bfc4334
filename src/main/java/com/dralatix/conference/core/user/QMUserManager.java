/*
 * Keeps the user's log on state in a private preferences file named after the app id, so each app
 * id gets its own file. Every setter writes one key and applies it, and every getter falls back to
 * null or false when the key was never written. logInUser stores only the attendee id; the
 * logged-in flag and tokens go through their own setters. logOut removes the identity and tokens
 * but keeps the username, the last-seen time and the container flag, and writes loggedIn as false.
 */
package com.dralatix.conference.core.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatix.conference.attendees.model.QMAttendee;

/**
 * The logged-in state of one event's user, kept across restarts.
 */
public class QMUserManager {

    private static final String ATTENDEE_ID = "attendeeId";
    private static final String USERNAME = "username";
    private static final String TOKEN = "authenticationToken";
    private static final String TEMPORARY_TOKEN = "authenticationTemporaryToken";
    private static final String SSO_TOKEN = "authenticationSSOToken";
    private static final String SESSION_TOKEN = "sessionToken";
    private static final String NEED_CHANGE_PASSWORD = "needChangePassword";
    private static final String CONTAINER_LOGGED_IN = "containerLoggedIn";
    private static final String LOGGED_IN = "loggedIn";
    private static final String LAST_SEEN = "lastSeenMillis";

    private final SharedPreferences mPreferences;

    public QMUserManager(Context context, String appId) {
        // MODE_PRIVATE limits the file to this app; the "user_" prefix keeps it apart from other
        // preference files.
        mPreferences = context.getSharedPreferences("user_" + appId, Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        // apply writes to disk in the background, but getters see the new value at once.
        mPreferences.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public String getUserAttendeeId() {
        return mPreferences.getString(ATTENDEE_ID, null);
    }

    public void setUserAttendeeId(String attendeeId) {
        put(ATTENDEE_ID, attendeeId);
    }

    public String getUserUsername() {
        return mPreferences.getString(USERNAME, null);
    }

    public void setUserUsername(String username) {
        put(USERNAME, username);
    }

    public String getUserAuthenticationToken() {
        return mPreferences.getString(TOKEN, null);
    }

    public void setUserAuthenticationToken(String token) {
        put(TOKEN, token);
    }

    public String getUserAuthenticationTemporaryToken() {
        return mPreferences.getString(TEMPORARY_TOKEN, null);
    }

    public void setUserAuthenticationTemporaryToken(String token) {
        put(TEMPORARY_TOKEN, token);
    }

    public void setUserAuthenticationSSOToken(String token) {
        put(SSO_TOKEN, token);
    }

    public String getUserSessionToken() {
        return mPreferences.getString(SESSION_TOKEN, null);
    }

    public void setUserSessionToken(String token) {
        put(SESSION_TOKEN, token);
    }

    public boolean getNeedChangePassword() {
        return mPreferences.getBoolean(NEED_CHANGE_PASSWORD, false);
    }

    public void setNeedChangePassword(boolean needChangePassword) {
        put(NEED_CHANGE_PASSWORD, needChangePassword);
    }

    public boolean getUserContainerLoggedIn() {
        return mPreferences.getBoolean(CONTAINER_LOGGED_IN, false);
    }

    public void setUserContainerLoggedIn(boolean loggedIn) {
        put(CONTAINER_LOGGED_IN, loggedIn);
    }

    public boolean isUserLoggedIn() {
        return mPreferences.getBoolean(LOGGED_IN, false);
    }

    public void setUserLoggedIn(boolean loggedIn) {
        put(LOGGED_IN, loggedIn);
    }

    public void setUserLastSeenMillis(long millis) {
        mPreferences.edit().putLong(LAST_SEEN, millis).apply();
    }

    public void logInUser(QMAttendee attendee) {
        // Stores the attendee's "attendeeId"; a null id removes the stored one, because putString
        // with null acts as remove.
        setUserAttendeeId(attendee.getAttendeeId());
    }

    /**
     * Forgets the user and its tokens.
     */
    public void logOut() {
        // One editor and one apply, so all removals and the false flag land together; the username
        // is kept.
        mPreferences.edit().remove(ATTENDEE_ID).remove(TOKEN).remove(TEMPORARY_TOKEN).remove(SSO_TOKEN)
                .remove(SESSION_TOKEN).remove(NEED_CHANGE_PASSWORD).putBoolean(LOGGED_IN, false).apply();
    }

    public void containerLogout() {
        // The container flag is cleared before logOut runs, in a separate apply from logOut's own
        // changes.
        setUserContainerLoggedIn(false);
        logOut();
    }
}
