package com.dralatix.utility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TextEncryptionUtility {

    /**
     * @return the SHA-256 of the text in hex, usable as a file name
     */
    public static String generateHash(String text) throws NoSuchAlgorithmException {
        StringBuilder hash = new StringBuilder();
        // UTF-8, so the same text hashes alike on every device.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Two lowercase hex digits per byte, so the result is always 64 characters. For
            // example, byte -1 gives "ff".
            hash.append(String.format("%02x", b));
        }
        return hash.toString();
    }
}
