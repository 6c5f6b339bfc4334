/*
 * Runs attendee log-on, log-out, self sign-up and password flows for one quick event, and builds
 * the intents and fragments for their screens. setup stores the Context, and onPostSetup injects
 * the biometric service and creates the network and view helpers, so those two must run before any
 * network call. logOn hands the request to the log-on network helper. Its success callback posts a
 * QMLogOnEvent, stores the username and, if fingerprint log-on is available, asks the server to
 * encrypt the password so it can be kept locally. logOutRPC clears social sessions, calls the
 * server, then wipes local survey, notification, update, push and analytics state whether or not
 * the call succeeded.
 */
package com.dralatix.conference.logon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;

import com.linkedin.platform.LISessionManager;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.logon.event.QMLogOnEvent;
import com.dralatix.conference.logon.model.PasswordRule;
import com.dralatix.conference.logon.service.BiometricLogonService;
import com.dralatix.conference.logon.service.LogonNetworkHelper;
import com.dralatix.conference.logon.service.LogonNetworkHelperImpl;
import com.dralatix.conference.logon.service.PasswordChangeNetworkHelper;
import com.dralatix.conference.logon.service.PasswordChangeNetworkHelperImpl;
import com.dralatix.conference.logon.service.PasswordRequestNetworkHelper;
import com.dralatix.conference.logon.service.PasswordRequestNetworkHelperImpl;
import com.dralatix.conference.logon.service.SelfSignupNetworkHelper;
import com.dralatix.conference.logon.service.SelfSignupNetworkHelperImpl;
import com.dralatix.conference.logon.view.EmailCheckFragment;
import com.dralatix.conference.logon.view.EmailCheckHelper;
import com.dralatix.conference.logon.view.EventSilentLogonFragment;
import com.dralatix.conference.logon.view.LoginForComponentWarningFragment;
import com.dralatix.conference.logon.view.LogonFragment;
import com.dralatix.conference.logon.view.LogonFragmentActivity;
import com.dralatix.conference.logon.view.LogonFragmentHelper;
import com.dralatix.conference.logon.view.PasswordChangeFragmentActivity;
import com.dralatix.conference.logon.view.PasswordChangeFragmentHelper;
import com.dralatix.conference.logon.view.PasswordRequestFragmentActivity;
import com.dralatix.conference.logon.view.PasswordRequestFragmentHelper;
import com.dralatix.conference.logon.view.SelfSignupFragment;
import com.dralatix.conference.logon.view.SelfSignupHelper;
import com.dralatix.conference.logon.view.SignupFragmentActivity;
import com.dralatix.conference.logon.view.fingerprint.FingerprintDetailsFragment;
import com.dralatix.conference.logon.view.fingerprint.FingerprintDetailsFragmentActivity;
import com.dralatix.conference.start.AppStartupEvents;
import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.twitter.QMTwitterComponent;
import com.dralatix.conference.twitter.service.TwitterHelperClassic;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.nsevents.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;
import com.dralatix.quickstart.configuration.AppComponentAccessor;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.WebserviceCacheManagerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * The QMLogonComponent handles all Attendee log on related actions
 * 
 */
public class QMLogonComponent extends QMComponentBase {

    private static final String COMPONENT_KEY = "logon";
    private static final String COMPONENT_NAME = "Logon";
    /**
     * Activity request codes; each value differs so that result handlers can tell the flows apart.
     */
    public static final int SHOW_OPT_IN_REQUEST_CODE = 111;
    public static final int PASSWORD_REQUEST_REQUEST_CODE = 222;
    public static final int OPTIN_FIRST_TIME_LOAD_REQUEST_CODE = 333;
    public static final int PASSWORD_CHANGE_REQUEST_CODE = 444;
    public static final int CREATE_P4SSW0RD = 132;
    public static final int RESET_P4SSW0RD = 133;

    /**
     * Biometric preference keys; each is stored with "_" and the app UUID appended, so each app
     * keeps its own values.
     */
    public static final String SP_BIOMETRIC_LOGIN_OPTIN = "BiometricLoginOptIn";
    public static final String SP_BIOMETRIC_LOGIN_ID = "BiometricLoginId";
    public static final String SP_BIOMETRIC_LOGIN_P4SSW0RD = "BiometricLoginPassword";
    public static final String SP_BIOMETRIC_LOGIN_ENCRYPTED_P4SSW0RD = "BiometricLoginEncryptedPassword";

    /**
     * Unlike the keys above, this flag is stored in the event's own preferences with no UUID
     * suffix.
     */
    static final String SP_HAS_SEEN_BIOMETRIC_LOGIN_OPTIN = "BiometricLoginOptInSeen";

    /**
     * Names of configuration fields read through getField.
     */
    public static final String FIELD_LOGON_TYPE = "logonType";
    public static final String FIELD_ALLOW_P4SSW0RD_RESET = "allowPasswordReset";
    public static final String FIELD_BIOMETRIC_ENABLED = "biometric";

    /**
     * Logon scopes; each stringValue holds the spaced form, and getLogonType strips spaces so that
     * a configured value such as "Event Level" matches the constant EventLevel.
     */
    public enum LOGON_TYPE {
        Invalid("Invalid"),
        FeatureLevel("Feature Level"),
        EventLevel("Event Level"),
        ContainerLevel("Container Level");

        private final String stringValue;

        LOGON_TYPE(String stringVal) {
            stringValue = stringVal;
        }

        public String getStringValue() {
            return stringValue;
        }

        /**
         * Invalid and FeatureLevel need no authentication, while EventLevel and ContainerLevel do;
         * the initial true is replaced in every case of the switch.
         */
        public boolean requiresAuthentication() {
            boolean returnVal = true;
            switch (this) {
                case Invalid:
                case FeatureLevel:
                    returnVal = false;
                    break;
                case EventLevel:
                case ContainerLevel:
                    returnVal = true;
                    break;
            }

            return returnVal;
        }
    }

    public enum ERROR_CODES {
        LOGON_ACCOUNT_LOCKOUT,
        INVALID_SSO_TOKEN,
    }

    public static String getComponentName() {
        return COMPONENT_NAME;
    }

    public static String getComponentKey() {
        return COMPONENT_KEY;
    }

    /**
     * These helpers are null until onPostSetup creates them, so the methods that delegate to them
     * must not run earlier.
     */
    protected LogonNetworkHelper mNetworkHelper;
    protected PasswordRequestNetworkHelper mPasswordRequestNetworkHelper;
    protected PasswordRequestFragmentHelper mPasswordRequestFragmentHelper;
    protected PasswordChangeFragmentHelper mPasswordChangeFragmentHelper;
    protected PasswordChangeNetworkHelper mPasswordChangeNetworkHelper;
    protected LogonFragmentHelper mViewHelper;
    WebserviceCacheManagerInterface mWebManager;
    /**
     * Filled by the app component inject call in onPostSetup; every getter and setter for the
     * fingerprint preferences uses it to encrypt or decrypt.
     */
    @Inject
    BiometricLogonService biometricLogonService;
    private QMSharedPreferenceManager mQMSharedPreferenceManager;
    private SelfSignupNetworkHelper mSelfNetworkHelper;
    private NetworkManagerInterface networkManager;
    private Context mContext;
    /**
     * Username of the latest logOn or logOnWithEncryptedPassword call; the success and encryption
     * callbacks read it.
     */
    private String mCurrentUserName;
    /**
     * Plain password held only between a log-on with fingerprint support and the end of the
     * encryption callback, which sets it back to null.
     */
    private String mPass;

    public QMLogonComponent(Context context, QMQuickEvent qe) {
        super(context, qe);
        this.setTitle(context.getString(R.string.LABEL_LOGIN));
    }

    @Override
    public String getStringKey() {
        return L.LABEL_LOGIN.name();
    }

    @Override
    public void setup(Context c) {
        // mContext is needed by the log-on and encryption callbacks; while it is null they skip
        // every fingerprint step.
        this.mQMSharedPreferenceManager = new QMSPManagerImpl(c);
        this.mContext = c;
    }

    @Override
    protected Set<String> getDependentComponentKeys() {
        // Declares that this component depends on the attendees component.
        Set<String> deps = new HashSet<String>();
        deps.add(QMAttendeesComponent.getComponentKey());
        return deps;
    }

    @Override
    public void tearDown() {
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);

        // Injection has to come first so that biometricLogonService is set before any fingerprint
        // preference is read or written.
        new AppComponentAccessor(context).getAppComponent().inject(this);

        networkManager = this.getQuickEventComponent().getNetworkManager();
        mWebManager = this.getQuickEventComponent().getWebCacheManager();
        mNetworkHelper = new LogonNetworkHelperImpl(this.getQMQuickEvent(), networkManager);
        mViewHelper = new LogonFragmentHelper(this.getQMQuickEvent(), this);

        mPasswordRequestNetworkHelper = new PasswordRequestNetworkHelperImpl(this.getQMQuickEvent(), context, networkManager);
        mPasswordRequestFragmentHelper = new PasswordRequestFragmentHelper(this.getQMQuickEvent());

        mPasswordChangeNetworkHelper = new PasswordChangeNetworkHelperImpl(this.getQMQuickEvent(), context, networkManager);
        mPasswordChangeFragmentHelper = new PasswordChangeFragmentHelper(this.getQMQuickEvent(), this);

        mSelfNetworkHelper = new SelfSignupNetworkHelperImpl(this.getQMQuickEvent(), this, networkManager);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refresh(QMCallback callback) {

    }

    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        // No detail screen exists for log-on, so callers receive null and must handle it.
        QL.with(getQMQuickEvent().getQMContext(), this).w("No Detail for Log On");
        return null;
    }

    public Intent getSignupIntent(Context context, String username, Bundle extras) {
        Intent signUpIntent = new Intent(context, SignupFragmentActivity.class);
        // The caller's extras bundle is changed in place to add loginUsername, so it must not be
        // null.
        extras.putString("loginUsername", username);
        signUpIntent.putExtra("component_id", getComponentId());
        signUpIntent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        signUpIntent.putExtras(extras);
        return signUpIntent;
    }


    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        // Inside an Activity the bundle comes from the launching intent's extras, which already
        // carry the component and app ids; otherwise a new bundle is built and those ids are
        // added.
        String allowSelfSignup = getField("allowSelfSignUp");
        Bundle b;
        if (context instanceof Activity) {
            b = ((Activity) context).getIntent().getExtras();
        } else {
            b = prepareBundle(context, qmObject);
            b.putString("component_id", getComponentId());
            b.putString("snapEventAppId", getQMQuickEvent().getAppId());
        }
        boolean userExists = b.getBoolean("userExists", false);

        QMFragment qfmt;
        // The email check screen appears only when allowSelfSignUp parses as true
        // (case-insensitive) and the bundle does not mark the user as existing; for example "True"
        // with no userExists extra gives EmailCheckFragment, while a missing field gives
        // LogonFragment.
        if (!TextUtility.isEmpty(allowSelfSignup)
                && Boolean.valueOf(allowSelfSignup)
                && !userExists) {
            qfmt = getEmailCheckFragment(b);
        } else {
            qfmt = getLogonFragment(b);
        }
        return qfmt;
    }

    public QMFragment getEmailCheckFragment(Bundle b) {
        QMFragment qfmt = new EmailCheckFragment();
        qfmt.setArguments(b);
        return qfmt;
    }

    public QMFragment getLogonFragment(Bundle b) {
        QMFragment qfmt = LogonFragment.newInstance(b);
        qfmt.setArguments(b);
        return qfmt;
    }

    public EmailCheckHelper getEmailCheckHelper() {
        return new EmailCheckHelper(this.getQMQuickEvent(), this);
    }

    public SelfSignupHelper getSelfSignupHelper(String email) {
        return new SelfSignupHelper(this.getQMQuickEvent(), this, email);
    }

    public QMFragment getSelfSignupFragment(Bundle b) {
        return SelfSignupFragment.newInstance(b);
    }


    @Override
    public Intent getMainViewIntent(Context context) {
        Intent logOnFragmentIntent = new Intent(context, LogonFragmentActivity.class);
        logOnFragmentIntent.putExtra("component_id", getComponentId());
        logOnFragmentIntent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return logOnFragmentIntent;
    }

    @Override
    public QMFragment getMainFragment(Bundle extras) {
        // The main view is a warning fragment built from the prepared extras, not the log-on form.
        return LoginForComponentWarningFragment.newInstance(prepareBundle(extras));
    }


    public PasswordRequestFragmentHelper getPasswordRequestFragmentHelper() {
        return mPasswordRequestFragmentHelper;
    }

    public PasswordChangeFragmentHelper getPasswordChangeFragmentHelper() {
        return mPasswordChangeFragmentHelper;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("No Search for Log On");
        return null;
    }

    /**
     * Parses the logonType field: an empty field gives Invalid, and "Container Level" becomes
     * "ContainerLevel" and then ContainerLevel. A value whose spelling or case matches no
     * constant, such as "event level", is logged as an error and also gives Invalid.
     */
    public LOGON_TYPE getLogonType() {

        LOGON_TYPE logonType = LOGON_TYPE.Invalid;
        String logonTypeString = getField(FIELD_LOGON_TYPE);

        if (!TextUtils.isEmpty(logonTypeString)) {
            logonTypeString = logonTypeString.replaceAll(" ", "");
            try {
                logonType = LOGON_TYPE.valueOf(logonTypeString);
            } catch (IllegalArgumentException ex) {
                QL.with(getQMQuickEvent().getQMContext(), this).e(String.format("invalid logonType value = %s", logonTypeString));
            }
        }

        return logonType;

    }

    public boolean getAllowPasswordReset() {

        // parseBoolean treats a missing field or anything other than "true" (in any case) as
        // false.
        return Boolean.parseBoolean(getField(FIELD_ALLOW_P4SSW0RD_RESET));
    }

    /**
     * Asks the server for an encrypted form of pass for the current attendee. The result goes to
     * getEncryptPasswordCallback, which stores it and clears mPass. Container logins add the
     * session token as the X-QM-Session header.
     */
    public void passwordEncryption(String pass) {
        mPass = pass;
        QMUserManager userManager = this.getQMQuickEvent().getQMUserManager();
        Map<String, String> headersMap = new HashMap<>();
        if (getQMQuickEvent().isContainerLogin()) {
            headersMap.put("X-QM-Session", getQMQuickEvent().getQMContainerUserManager().getUserSessionToken());
        }
        mNetworkHelper.getEncryptedPassword(getEncryptPasswordCallback(), mPass, userManager.getUserAttendeeId(), LogonNetworkHelper.TYPE.QP, headersMap);
    }

    /**
     * Wraps the caller's callback: the UI hears the result first, then a success triggers the
     * follow-up steps. result is unboxed, so it must not be null.
     */
    private QMCallback<Boolean> getLogInCallback(final QMCallback<Boolean> uiUpdateCallback) {
        return new QMCallback<Boolean>() {

            @Override
            public void done(Boolean result, Exception e) {
                if (uiUpdateCallback != null) {
                    uiUpdateCallback.done(result, e);
                }

                if (result) {
                    QMLogOnEvent qmLogOnEvent = new QMLogOnEvent();
                    qmLogOnEvent.logInSuccess = result;
                    QMEventBus.getInstance().post(qmLogOnEvent);

                    // Saves the username captured by the log-on call that produced this callback.
                    QMUserManager userManager = getQMQuickEvent().getQMUserManager();
                    userManager.setUserUsername(mCurrentUserName);

                    // Starts password encryption only when a Context is known, fingerprint log-on
                    // is available and logOn kept the password in mPass.
                    if (mContext != null) {
                        if (isFingerprintAuthAvailable(mContext)) {
                            if (!TextUtility.isEmpty(mPass)) {
                                passwordEncryption(mPass);
                            }
                        }
                    }
                }

            }
        };
    }

    /**
     * On a non-empty encrypted result, stores the username and the encrypted value under the
     * biometric keys, then deletes any stored plain value. mPass is cleared whatever the outcome,
     * including an empty result or an error.
     */
    private QMCallback<String> getEncryptPasswordCallback() {
        return new QMCallback<String>() {
            @Override
            public void done(String encryptPassword, Exception ex) {

                if (mContext != null) {
                    if (!TextUtility.isEmpty(encryptPassword)) {
                        setFingerprintUserName(mContext, mCurrentUserName);
                        setFingerprintEncryptedP4ssw0rd(mContext, encryptPassword);
                        removeOriginalP4ssw0rd(mContext);
                    }
                }
                mPass = null;
            }
        };
    }

    /**
     * Local cleanup runs for any result, so a failed server log-out still wipes local state before
     * the UI callback is told.
     */
    private QMCallback<Boolean> getLogOutCallback(final QMCallback<Boolean> uiUpdateCallback) {
        return new QMCallback<Boolean>() {

            @Override
            public void done(Boolean result, Exception e) {

                // Pending surveys are deleted only when the surveys component exists and is
                // configured.
                QMSurveysComponent surveysComp = (QMSurveysComponent) getQMQuickEvent().getQMComponentsByKey().get(QMSurveysComponent.getComponentKey());

                if (surveysComp != null && surveysComp.isConfigured()) {
                    CompletedSurveyDAO pendingSurveysDAO = surveysComp.getCompletedSurveysDAO();
                    if (pendingSurveysDAO != null) {
                        pendingSurveysDAO.deletePendingSurveys();
                        QL.with(getQMQuickEvent().getQMContext(), this).i("Cached surveys deleted.");
                    }
                }

                // Sets this event's notification count on the container event to 0.
                getQMQuickEvent().getQuickEventComponent()
                        .getMultiEventManager()
                        .getContainerQuickEvent()
                        .getNotificationProvider()
                        .setNotificationForQuickEvent(getQMQuickEvent().getAppId(), 0);

                getQMQuickEvent().getLastServerUpdateDAO().clearTable();

                postLogOutRPCDataCleanup();

                QL.with(getQMQuickEvent().getQMContext(), this).i("Logout RPC performed.");

                if (uiUpdateCallback != null) {
                    uiUpdateCallback.done(result, e);
                }
            }

        };
    }

    /**
     * Returns to the startup flow with CLEAR_TOP. For a non-container login the bundle also names
     * the QuickEventLogin step, so the flow resumes at this event's own log-on.
     */
    public Intent getIntentAfterLogout(Context context) {
        Intent intent = new Intent(context, AppStartupFlowActivity.class);
        Bundle bundle = prepareBundle(context);
        if (!getQMQuickEvent().isContainerLogin()) {
            //still go to quick event login if this is NOT a container login
            bundle.putString(QMBundleKeys.STARTUP_SEQUENCE_STEP_NAME, AppStartupEvents.QuickEventLogin.name());
        }
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Clears local session data after Log Out is performed.
     * <p/>
     * Unregisters push messaging for the attendee, logs out of the container or the
     * QuickEvent (cancelling pending data updates in the latter case) and ends the
     * analytics session.
     */
    public void postLogOutRPCDataCleanup() {
        String userAuthenticationToken = getQMQuickEvent().getQMUserManager().getUserAuthenticationToken();
        this.getQuickEventComponent().getPushMessagingComponent().pushUnregisterForAttendee(userAuthenticationToken);
        if (getQMQuickEvent().isContainerLogin()) {
            getQMQuickEvent().getQMContainerUserManager().containerLogout();
        } else {
            getQMQuickEvent().getQMUserManager().logOut();
            // Pending updates are cancelled and the scheduler stopped only when a data update
            // manager exists.
            if (getQMQuickEvent().getDataUpdateManager() != null) {
                getQMQuickEvent().getDataUpdateManager().cancelAllUpdates();
                getQMQuickEvent().getDataUpdateScheduler().stopScheduler();
            }
        }
        // The log-out result is reported before the session is stopped, so it is counted in the
        // session that is ending.
        getQMQuickEvent().getQMAnalyticsHelper().reportAnalyticsByKey(getAnalyticsName(), "success:secondary", "");
        getQMQuickEvent().getQMAnalyticsHelper().stopCurrentSession();
    }

    /**
     * Records persistently user has logged in to current Quick Event at least once
     */
    public void setHasLoggedInOnce(boolean hasLoggedIn) {
        getQMQuickEvent().getEventSharedPreferences().setBooleanValue("hasLoggedInOnce", hasLoggedIn);
    }

    /**
     * Returns persistent record of user has logged into this quick event before
     */
    public boolean getHasLoggedInOnce() {
        return getQMQuickEvent().getEventSharedPreferences().getBooleanValue("hasLoggedInOnce", false);
    }

    /**
     * Creates a log on call to the server
     *
     * @param context        the context from the fragment.
     */
    public void logOn(final Context context, QMCallback<Boolean> myLogInCallback, String username, String password, Boolean getUserInfo, QMCallback<Integer> progressCallback) {
        logOn(context, myLogInCallback, username, password, getUserInfo, LogonNetworkHelper.TYPE.QP, progressCallback);
    }

    /**
     * Creates a log on call to the server
     *
     * @param context        the context from the fragment.
     */
    public void logOn(final Context context, QMCallback<Boolean> myLogInCallback, String username, String password, Boolean getUserInfo, LogonNetworkHelper.TYPE type, QMCallback<Integer> progressCallback) {
        // The password is kept only when fingerprint log-on is available, because only then does
        // the success callback need it for encryption.
        if (isFingerprintAuthAvailable(context)) {
            mPass = password;
        }
        // Container logins pass their session token as the X-QM-Session header; other logins send
        // no extra headers.
        Map<String, String> headersMap = new HashMap<>();
        if (getQMQuickEvent().isContainerLogin()) {
            headersMap.put("X-QM-Session", getQMQuickEvent().getQMContainerUserManager().getUserSessionToken());
        }
        mNetworkHelper.logOn(getLogInCallback(myLogInCallback), username, password, getUserInfo, type, progressCallback, headersMap);
        mCurrentUserName = username;
    }

    /**
     * Creates a log on with encrypted password call to the server
     */
    public void logOnWithEncryptedPassword(QMCallback<Boolean> logInCallback, String username, String password, boolean getUserInfo, LogonNetworkHelper.TYPE type) {
        // Unlike logOn, this does not capture the password. As in logOn, mCurrentUserName is set
        // for the success callback, which stores it.
        Map<String, String> headersMap = new HashMap<>();
        if (getQMQuickEvent().isContainerLogin()) {
            headersMap.put("X-QM-Session", getQMQuickEvent().getQMContainerUserManager().getUserSessionToken());
        }
        mNetworkHelper.logOnWithEncryptedPassword(getLogInCallback(logInCallback), username, password, getUserInfo, type, headersMap);
        mCurrentUserName = username;
    }

    public void logOutRPC(Context context, QMCallback<Boolean> callback) {
        // Social sessions are cleared before the server call, so they are gone even if that call
        // fails.
        logoutFromSocialSite(context, getQMQuickEvent());
        mNetworkHelper.logOut(context, getLogOutCallback(callback));
    }

    public Intent getPasswordRequestIntent(Context context) {
        Intent passwordRequestIntent = new Intent(context, PasswordRequestFragmentActivity.class);
        passwordRequestIntent.putExtra("component_id", getComponentId());
        passwordRequestIntent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return passwordRequestIntent;
    }

    public Intent getPasswordChangeIntent(Context context) {
        Intent passwordChangeIntent = new Intent(context, PasswordChangeFragmentActivity.class);
        passwordChangeIntent.putExtra("component_id", getComponentId());
        passwordChangeIntent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return passwordChangeIntent;
    }

    public void requestPassword(QMCallback<Boolean> qmCallback, String email, boolean isPasswordReset) {
        mPasswordRequestNetworkHelper.requestPassword(qmCallback, email, isPasswordReset);
    }

    public void changePassword(Context context, QMCallback<ArrayList<PasswordRule.P4SSW0RD_RULES>> qmCallback, String oldP4ssw0rd, String newP4sWord) {
        mPasswordChangeNetworkHelper.changePassword(context, qmCallback, oldP4ssw0rd, newP4sWord);
    }

    public void getPasswordRules(QMCallback<Map<PasswordRule.P4SSW0RD_RULES, Integer>> qmCallback) {
        mPasswordChangeNetworkHelper.getPasswordRules(qmCallback);
    }

    public void getRegisteredUsername(QMCallback<Integer> qmCallback, String email) {
        mSelfNetworkHelper.getRegisteredUsernames(qmCallback, email);
    }

    public void getSelfSignupPasswordRules(QMCallback<HashMap<PasswordRule.P4SSW0RD_RULES, Integer>> qmCallback) {
        mSelfNetworkHelper.getPasswordRule(qmCallback);
    }

    public void createAccount(QMCallback<HashMap<String, String>> qmCallback, String firstName, String lastName, String email, String password) {
        mSelfNetworkHelper.postNewAttendee(qmCallback, firstName, lastName, email, password);
    }

    /**
     * Returns the rules that password breaks, with email used as the username for the
     * cannotContainUserName check. The result is null when rules is null or empty.
     */
    public List<PasswordRule.P4SSW0RD_RULES> validatePassword(Map<PasswordRule.P4SSW0RD_RULES, Integer> rules, String password, String passwordRepeat, String email) {

        return new PasswordValidator().validate(rules, password, passwordRepeat, email);

    }

    /**
     * Default rules turn every check off except matches, so validating with these defaults only
     * checks that the two entries are equal. LinkedHashMap keeps the order in which the rules are
     * listed here.
     */
    public Map<PasswordRule.P4SSW0RD_RULES, Integer> getDefaultDefinedRules() {

        Map<PasswordRule.P4SSW0RD_RULES, Integer> defaultDefinedRules = new LinkedHashMap<>();

        defaultDefinedRules.put(PasswordRule.P4SSW0RD_RULES.minLength, 0);
        defaultDefinedRules.put(PasswordRule.P4SSW0RD_RULES.oneLowerCase, 0);
        defaultDefinedRules.put(PasswordRule.P4SSW0RD_RULES.oneUpperCase, 0);
        defaultDefinedRules.put(PasswordRule.P4SSW0RD_RULES.oneDigit, 0);
        defaultDefinedRules.put(PasswordRule.P4SSW0RD_RULES.oneSpecialCharacter, 0);
        defaultDefinedRules.put(PasswordRule.P4SSW0RD_RULES.cannotContainUserName, 0);
        defaultDefinedRules.put(PasswordRule.P4SSW0RD_RULES.matches, 1);

        return defaultDefinedRules;

    }


    /**
     * Checks a password against a map of rule to threshold, where a value above 0 enables a rule
     * and minLength's value is the length required.
     */
    private class PasswordValidator {

        // Internal regex patterns for matching capital/small letters, numbers and special characters.
        private final Pattern hasNumber = Pattern.compile("(?=.*[0-9])");
        private final Pattern hasUppercase = Pattern.compile("(?=.*[A-Z])");
        private final Pattern hasLowercase = Pattern.compile("(?=.*[a-z])");
        /**
         * The special-character test passes on an underscore or on any character that is not a
         * letter, digit or underscore, such as a space or "!".
         */
        private final Pattern hasSpecialCharacter = Pattern.compile("(_|[^\\w])");

        public List<PasswordRule.P4SSW0RD_RULES> validate(Map<PasswordRule.P4SSW0RD_RULES, Integer> definedRules, String password, String passwordRepeat, String username) {

            ArrayList<PasswordRule.P4SSW0RD_RULES> violatedCriterias = null;

            // Every rule key must be present in the map, because each get result is unboxed to int
            // and a missing key would throw.
            if (definedRules != null && definedRules.size() >= 1) {

                violatedCriterias = new ArrayList<>();

                int minLength = definedRules.get(PasswordRule.P4SSW0RD_RULES.minLength);

                // Builds a regex for the minimum length; for example minLength 8 gives ".{8,}",
                // which "abc12" fails and "abcdefgh" passes.
                Pattern hasMinLength = Pattern.compile(".{" + minLength + ",}");

                // A minLength of 0 turns the length check off.
                if (minLength > 0) {
                    if (!hasMinLength.matcher(password).find()) {
                        violatedCriterias.add(PasswordRule.P4SSW0RD_RULES.minLength);
                    }

                }

                // Each enabled rule that fails is added in this order; for example rules
                // oneDigit=1 and oneUpperCase=1 with "secret" report oneDigit, then oneUpperCase.
                if (definedRules.get(PasswordRule.P4SSW0RD_RULES.oneDigit) > 0) {
                    if (!hasNumber.matcher(password).find()) {
                        violatedCriterias.add(PasswordRule.P4SSW0RD_RULES.oneDigit);
                    }

                }

                if (definedRules.get(PasswordRule.P4SSW0RD_RULES.oneUpperCase) > 0) {
                    if (!hasUppercase.matcher(password).find()) {
                        violatedCriterias.add(PasswordRule.P4SSW0RD_RULES.oneUpperCase);
                    }

                }

                if (definedRules.get(PasswordRule.P4SSW0RD_RULES.oneLowerCase) > 0) {
                    if (!hasLowercase.matcher(password).find()) {
                        violatedCriterias.add(PasswordRule.P4SSW0RD_RULES.oneLowerCase);
                    }

                }

                if (definedRules.get(PasswordRule.P4SSW0RD_RULES.oneSpecialCharacter) > 0) {
                    if (!hasSpecialCharacter.matcher(password).find()) {
                        violatedCriterias.add(PasswordRule.P4SSW0RD_RULES.oneSpecialCharacter);
                    }

                }

                // The check ignores case; for example username "jane" and password "Jane2024!"
                // break this rule.
                if (definedRules.get(PasswordRule.P4SSW0RD_RULES.cannotContainUserName) > 0) {
                    if (TextUtility.toLower(password).contains(TextUtility.toLower(username))) {
                        violatedCriterias.add(PasswordRule.P4SSW0RD_RULES.cannotContainUserName);
                    }
                }

                // The repeat must equal password exactly, with case counted.
                if (definedRules.get(PasswordRule.P4SSW0RD_RULES.matches) > 0) {
                    if (!password.equals(passwordRepeat)) {
                        violatedCriterias.add(PasswordRule.P4SSW0RD_RULES.matches);
                    }
                }
            }
            return violatedCriterias;

        }

    }

    @Override
    public QMDetailViewFragmentHelper getDetailFragmentInterface() {
        return this.mViewHelper;
    }

    /**
     * Builds the bundle the same way as getDetailFragment: an Activity's intent extras, or a new
     * bundle carrying the component and app ids.
     */
    public QMFragment getQuickEventSilentLoginFragment(Context context) {
        Bundle b;
        if (context instanceof Activity) {
            b = ((Activity) context).getIntent().getExtras();
        } else {
            b = prepareBundle(context);
            b.putString("component_id", getComponentId());
            b.putString("snapEventAppId", getQMQuickEvent().getAppId());
        }
        return EventSilentLogonFragment.newInstance(b);
    }

    /**
     * True only with fingerprint hardware, at least one enrolled fingerprint and a biometric field
     * that is not "false" in any case; a missing field counts as enabled.
     */
    public boolean isFingerprintAuthAvailable(final Context ctx) {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(ctx);

        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()
                && !"false".equalsIgnoreCase(getField(QMLogonComponent.FIELD_BIOMETRIC_ENABLED));
    }

    public Intent getFingerprintDetailIntent(Context context) {
        Intent activationDetailIntent = new Intent(context, FingerprintDetailsFragmentActivity.class);
        activationDetailIntent.putExtra("component_id", getComponentId());
        activationDetailIntent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        activationDetailIntent.putExtra("activity_title", getLocaler().getString(L.LABEL_FINGERPRINT_ACTIVATION_TITLE));
        return activationDetailIntent;
    }

    public QMFragment getFingerprintDetailFragment(Bundle bundle) {
        QMFragment qfmt = FingerprintDetailsFragment.newInstance(bundle);
        qfmt.setArguments(bundle);
        return qfmt;

    }

    /**
     * Event-level flag saying the fingerprint opt-in screen has been shown; it is false until
     * setHasSeenFingerprintOptin runs.
     */
    public boolean hasSeenFingerprintOptin() {
        return getQMQuickEvent().getEventSharedPreferences().getBooleanValue(SP_HAS_SEEN_BIOMETRIC_LOGIN_OPTIN, false);

    }

    public void setHasSeenFingerprintOptin() {
        getQMQuickEvent().getEventSharedPreferences().setBooleanValue(SP_HAS_SEEN_BIOMETRIC_LOGIN_OPTIN, true);
    }

    public void resetHasSeenFingerprintOptin() {
        getQMQuickEvent().getEventSharedPreferences().setBooleanValue(SP_HAS_SEEN_BIOMETRIC_LOGIN_OPTIN, false);
    }

    public boolean isFingerprintOptin(final Context ctx) {
        // The opt-in choice is kept per app UUID and defaults to false.
        return getQMQuickEvent().getPersistenceSharedPreferences(ctx).getBooleanSharedPreferences(SP_BIOMETRIC_LOGIN_OPTIN + "_" + getQMQuickEvent().getAppUuid(), false);
    }

    public void setFingerprintOptin(final Context ctx, final boolean optIn) {
        getQMQuickEvent().getPersistenceSharedPreferences(ctx).putBooleanSharedPreferences(SP_BIOMETRIC_LOGIN_OPTIN + "_" + getQMQuickEvent().getAppUuid(), optIn);
    }

    public String getFingerprintUserName(final Context ctx) {
        // The stored value is decrypted by the biometric service; a missing key gives "" before
        // decryption.
        String encrypted = getQMQuickEvent().getPersistenceSharedPreferences(ctx).getStringSharedPreferences(SP_BIOMETRIC_LOGIN_ID + "_" + getQMQuickEvent().getAppUuid(), "");
        return biometricLogonService.decrypt(encrypted);
    }

    public String getFingerprintP4ssw0rd(final Context ctx) {
        String encrypted = getQMQuickEvent().getPersistenceSharedPreferences(ctx).getStringSharedPreferences(SP_BIOMETRIC_LOGIN_P4SSW0RD + "_" + getQMQuickEvent().getAppUuid(), "");
        return biometricLogonService.decrypt(encrypted);
    }

    public void setFingerprintUserName(final Context ctx, final String username) {
        // The value is encrypted by the biometric service before storage.
        String encrypted = biometricLogonService.encrypt(username);
        getQMQuickEvent().getPersistenceSharedPreferences(ctx).putStringSharedPreferences(SP_BIOMETRIC_LOGIN_ID + "_" + getQMQuickEvent().getAppUuid(), encrypted);
    }

    public void setFingerprintP4ssw0rd(final Context ctx, final String p4ssw0rd) {
        String encrypted = biometricLogonService.encrypt(p4ssw0rd);
        getQMQuickEvent().getPersistenceSharedPreferences(ctx).putStringSharedPreferences(SP_BIOMETRIC_LOGIN_P4SSW0RD + "_" + getQMQuickEvent().getAppUuid(), encrypted);
    }

    public String getFingerprintEncryptedP4ssw0rd(final Context ctx) {
        String encrypted = getQMQuickEvent().getPersistenceSharedPreferences(ctx).getStringSharedPreferences(SP_BIOMETRIC_LOGIN_ENCRYPTED_P4SSW0RD + "_" + getQMQuickEvent().getAppUuid(), "");
        return biometricLogonService.decrypt(encrypted);
    }

    public void setFingerprintEncryptedP4ssw0rd(final Context ctx, final String encryptedP4ssw0rd) {
        // The value from the server is encrypted again locally before it is stored.
        String encrypted = biometricLogonService.encrypt(encryptedP4ssw0rd);
        getQMQuickEvent().getPersistenceSharedPreferences(ctx).putStringSharedPreferences(SP_BIOMETRIC_LOGIN_ENCRYPTED_P4SSW0RD + "_" + getQMQuickEvent().getAppUuid(), encrypted);
    }

    /**
     * Deletes the stored plain value only when its key exists; the encryption callback calls this
     * after saving the server's encrypted form.
     */
    public void removeOriginalP4ssw0rd(final Context ctx) {
        String key = SP_BIOMETRIC_LOGIN_P4SSW0RD + "_" + getQMQuickEvent().getAppUuid();
        if (getQMQuickEvent().getPersistenceSharedPreferences(ctx).containsKey(key)) {
            getQMQuickEvent().getPersistenceSharedPreferences(ctx).removeKey(key);
        }
    }

    private void logoutFromSocialSite(Context context, QMQuickEvent qmQuickEvent) {
        // Builds a new Twitter component just to clear its saved credentials, then clears the
        // LinkedIn session.
        QMTwitterComponent twitterComponent = new QMTwitterComponent(context, qmQuickEvent);
        TwitterHelperClassic twitterHelper = new TwitterHelperClassic(context, twitterComponent);
        twitterHelper.removeTwitterCredentials();
        LISessionManager.getInstance(context).clearSession();
    }

}
