/*
 * Small string checks plus the cache-key helper built on DigestUtil.
 */
package net.ralrodex.frameworks.util;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isNotBlank(String value) {
        // trim strips spaces and control characters at both ends, so text made only of whitespace
        // counts as blank.
        return value != null && value.trim().length() > 0;
    }

    /**
     * A stable, file-name-safe key for a url: the hex MD5 of it.
     */
    public static String toCacheKey(String url) {
        // A null url gets the same key as an empty one.
        return DigestUtil.digest(url == null ? "" : url);
    }
}
