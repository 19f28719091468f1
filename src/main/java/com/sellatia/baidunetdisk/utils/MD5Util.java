/*
 * Hashes the UTF-8 bytes of a string with MD5 and spells the 16-byte digest as 32 lower-case hex
 * characters.
 */
package com.sellatia.baidunetdisk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as lower-case hex, for the share signature (csign).
 */
public final class MD5Util {

    private MD5Util() {
    }

    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first; the & 0xf drops sign extension, so byte 0xA3 (value -93)
                // becomes "a3".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
