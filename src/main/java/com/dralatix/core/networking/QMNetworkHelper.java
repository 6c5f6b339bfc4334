/*
 * Creates the OkHttp client with 30-second connect and read timeouts, and builds the headers that
 * identify the app: an encrypted token carrying the app id and the time, and a user agent naming
 * the Android release and device model.
 */
package com.dralatix.core.networking;

import android.os.Build;
import android.util.Base64;

import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.squareup.okhttp.OkHttpClient;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the HTTP client and the headers that identify the app to trusted servers.
 */
public class QMNetworkHelper {

    private static final int TIMEOUT_SECONDS = 30;

    public static OkHttpClient createClient(QMQuickEvent quickEvent) {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setReadTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return client;
    }

    /**
     * "QM " and the app id with the current time, encrypted with the key under the algorithm.
     */
    public String getAuthenticationHeader(String appId, String key, String algorithm) throws GeneralSecurityException {
        // The key text's SHA-256 digest is cut to its first 16 bytes, so a key of any length gives
        // a 128-bit key.
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        // The same algorithm string names both the cipher and the key's algorithm.
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, algorithm));
        // App id "abc" gives "abc:" followed by the current milliseconds, so each call yields a
        // different token.
        byte[] token = cipher.doFinal((appId + ":" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 on one line, as a header value needs.
        return "QM " + Base64.encodeToString(token, Base64.NO_WRAP);
    }

    public String getUserAgent() {
        return "NSEvents (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
