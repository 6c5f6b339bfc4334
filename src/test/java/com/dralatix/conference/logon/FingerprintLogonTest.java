/*
 * Robolectric tests of fingerprint logon. Before each test a shadow fingerprint manager gets one
 * enrolled finger. The first test logs on through the screen, which stores an encrypted password,
 * accepts the opt-in screen, and after a reload logs on by fingerprint. It then checks that a
 * forged stored value is refused. The second test checks that the stored user name is not kept as
 * plain text and still reads back.
 */
package com.dralatix.conference.logon;

import static com.dralatix.quickstart.configuration.TestApp.click;
import static com.dralatix.quickstart.configuration.TestApp.type;
import static com.dralatix.quickstart.configuration.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.dralatix.conference.logon.view.LogonFragmentActivity;
import com.dralatix.conference.logon.view.fingerprint.FingerprintDetailsFragmentActivity;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.configuration.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLogonTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowFingerprintManager fingerprints;

    /**
     * Runs before each test. The fingerprint feature, detected hardware and one enrolled
     * fingerprint make the device appear able to use fingerprints.
     */
    @Before
    public void enrolFinger() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
    }

    private LogonFragmentActivity logonScreen(QMLogonComponent logon) {
        // Builds the logon screen from the component's own main intent and runs it through setup.
        return Robolectric.buildActivity(LogonFragmentActivity.class, logon.getMainViewIntent(app)).setup().get();
    }

    @Test
    public void optInThenLogOnWithFingerprint() throws Exception {
        QMQuickEvent event = TestApp.loadEvent(app);
        final QMLogonComponent logon = (QMLogonComponent) event.getQMComponentsByKey().get(QMLogonComponent.getComponentKey());
        LogonFragmentActivity activity = logonScreen(logon);
        View root = activity.getWindow().getDecorView();
        type(root, "Username or email", "alan");
        type(root, "Password", "Enigma#1936");
        click(root, "Log in");
        // Logon finishes asynchronously, so the test waits until the encrypted password is stored.
        waitFor(() -> !logon.getFingerprintEncryptedP4ssw0rd(app).isEmpty());
        assertEquals("alan", logon.getFingerprintUserName(app));
        // The password must not also sit under the plain key, which is the constant plus "_" plus
        // the event's uuid.
        assertFalse(event.getPersistenceSharedPreferences(app).containsKey(QMLogonComponent.SP_BIOMETRIC_LOGIN_P4SSW0RD + "_" + event.getAppUuid()));

        // The logon screen started the opt-in screen for a result; the test builds that screen
        // from the same intent.
        Intent optIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        FingerprintDetailsFragmentActivity details = Robolectric.buildActivity(FingerprintDetailsFragmentActivity.class, optIn).setup().get();
        // Back is swallowed, so the user has to choose an option.
        details.onBackPressed();
        assertFalse("back does nothing", details.isFinishing());
        click(details.getWindow().getDecorView(), "Enable");
        assertTrue(details.isFinishing());
        assertTrue(logon.isFingerprintOptin(app));
        assertTrue(logon.hasSeenFingerprintOptin());
        // Returning RESULT_OK to the logon screen finishes it.
        shadowOf(activity).receiveResult(optIn, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        event.getQMUserManager().logOut();
        // Reloading the event acts as an app restart, so the fingerprint logon must work from
        // stored values alone.
        QMQuickEvent restarted = TestApp.loadEvent(app);
        final LogonFragmentActivity fingerprintLogon = logonScreen((QMLogonComponent) restarted.getQMComponentsByKey().get(QMLogonComponent.getComponentKey()));
        click(fingerprintLogon.getWindow().getDecorView(), "Log in with fingerprint");
        fingerprints.authenticationSucceeds();
        waitFor(fingerprintLogon::isFinishing);
        // Checks through the first event's user manager, which must see the logon made on the
        // reloaded event's screen.
        assertTrue(event.getQMUserManager().isUserLoggedIn());
        assertEquals("1003", event.getQMUserManager().getUserAttendeeId());
        assertEquals("the name is stored after a restart", "alan", event.getQMUserManager().getUserUsername());

        event.getQMUserManager().logOut();
        // A stored value that was never encrypted by the component must end in the invalid
        // credentials alert, and the user must stay logged out.
        logon.setFingerprintEncryptedP4ssw0rd(app, "forged");
        LogonFragmentActivity refused = logonScreen(logon);
        click(refused.getWindow().getDecorView(), "Log in with fingerprint");
        fingerprints.authenticationSucceeds();
        assertEquals("Invalid username or password", TestApp.waitForAlert(null));
        assertFalse(event.getQMUserManager().isUserLoggedIn());
    }

    @Test
    public void storedCredentialsAreEncryptedAndDecryptBack() throws Exception {
        QMQuickEvent event = TestApp.loadEvent(app);
        QMLogonComponent logon = (QMLogonComponent) event.getQMComponentsByKey().get(QMLogonComponent.getComponentKey());
        logon.setFingerprintUserName(app, "alan");
        // Reads the raw stored value under the user name key plus "_" plus the uuid, bypassing the
        // component's decryption.
        String stored = event.getPersistenceSharedPreferences(app).getStringSharedPreferences(QMLogonComponent.SP_BIOMETRIC_LOGIN_ID + "_" + event.getAppUuid(), "");
        assertNotEquals("alan", stored);
        assertFalse(stored.contains("alan"));
        assertEquals("alan", logon.getFingerprintUserName(app));
        // With no password stored, the getter returns "" rather than failing.
        assertEquals("nothing stored decrypts to empty", "", logon.getFingerprintP4ssw0rd(app));
    }
}
