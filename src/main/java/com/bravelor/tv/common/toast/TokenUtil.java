/*
 * Builds a time-stamped token from a shared secret using the JDK Mac API with HMAC-SHA256.
 */
package com.bravelor.tv.common.toast;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TokenUtil {

    /**
     * "time:hex", where hex is the HMAC-SHA256 of the current time in milliseconds keyed by the
     * secret, so a server holding the same secret can check it.
     */
    public static String generate(String secret) {
        String time = String.valueOf(System.currentTimeMillis());
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder token = new StringBuilder(time).append(':');
            for (byte b : mac.doFinal(time.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lowercase hex digits, so the 32-byte SHA-256 tag gives 64
                // characters after the colon.
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (GeneralSecurityException e) {
            // Failures from getInstance or init are rethrown unchecked, so callers never have to
            // handle a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
