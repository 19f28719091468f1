package com.sellatia.cpa.util;

/**
 * MD5 of a string's UTF-8 bytes as 32 lower-case hex digits (the net-disk module's); the app hashes
 * passwords with it before sending them.
 */
public final class MD5Util {

    private MD5Util() {
    }

    public static String encrypt(String text) {
        return text == null ? null : com.sellatia.baidunetdisk.utils.MD5Util.encrypt(text);
    }
}
