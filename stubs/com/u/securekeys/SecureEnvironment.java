/*
 * Stand-in for the secure-keys library's SecureEnvironment, which is not served here. It hands out
 * the value that ProcessedMap keeps under the SHA-256 hex digest of a key, as stored: nothing is
 * decoded.
 */
package com.u.securekeys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecureEnvironment {

    private SecureEnvironment() {
    }

    /** Returns the stored value for the key, or "" where there is none. */
    public static String getString(String key) {
        Object value = ProcessedMap.retrieve().get(sha256Hex(key));
        return value == null ? "" : value.toString();
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
