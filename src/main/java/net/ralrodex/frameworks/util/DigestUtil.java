/*
 * Builds the digest text byte by byte; StringUtil.toCacheKey relies on it for its keys.
 */
package net.ralrodex.frameworks.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具: hex MD5 of a UTF-8 string.
 */
public class DigestUtil {

    public static String digest(String value) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(value.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps each byte in 0..255, so every byte gives exactly two
                // upper-case digits and the result is 32 characters.
                builder.append(String.format("%02X", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}
