/*
 * Encrypts and decrypts strings with AES-GCM and stores each result as a random 12-byte IV
 * followed by the cipher text and tag, all Base64 encoded. The 256-bit key is created on first use
 * and kept Base64 encoded in a private preferences file, so encrypt and decrypt share it across
 * restarts. Empty input gives "" in both directions. decrypt turns bad Base64, a wrong key or an
 * altered text into "" instead of throwing.
 */
package com.dralatix.conference.logon.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dralatix.utility.TextUtility;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the fingerprint log on credentials with AES-GCM under a key that the app keeps in
 * its private storage.
 */
public class BiometricLogonService {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * 12 bytes is the standard GCM IV size, and decrypt splits stored data at this same length.
     */
    private static final int IV_LENGTH = 12;
    private static final String KEY = "key";

    private final SharedPreferences mPreferences;
    private final SecureRandom mRandom = new SecureRandom();

    public BiometricLogonService(Context context) {
        mPreferences = context.getSharedPreferences("biometric_logon", Context.MODE_PRIVATE);
    }

    private SecretKey getKey() throws GeneralSecurityException {
        String stored = mPreferences.getString(KEY, null);
        if (stored == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            // commit is synchronous, so the key is on disk before any text is encrypted under it.
            mPreferences.edit().putString(KEY, stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    /**
     * @return the IV and cipher text, Base64 encoded; "" for an empty text
     */
    public String encrypt(String text) {
        if (TextUtility.isEmpty(text)) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // Each call gets a fresh IV, so the same text encrypts differently every time; GCM
            // must never reuse an IV with one key.
            mRandom.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Example: a 5-byte text gives 5 cipher bytes plus a 16-byte tag, so 12 + 21 = 33
            // bytes before Base64.
            return Base64.encodeToString(ByteBuffer.allocate(IV_LENGTH + sealed.length).put(iv).put(sealed).array(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not encrypt", e);
        }
    }

    /**
     * @return the plain text; "" for an empty or unreadable text
     */
    public String decrypt(String encrypted) {
        if (TextUtility.isEmpty(encrypted)) {
            return "";
        }
        try {
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // doFinal checks the tag over the bytes after the IV and throws AEADBadTagException, a
            // GeneralSecurityException, on a mismatch.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
