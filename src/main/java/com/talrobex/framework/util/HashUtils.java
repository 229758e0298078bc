package com.talrobex.framework.util;

/**
 * MD5 digest of a string and hex encoding of a digest.
 */
public final class HashUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private HashUtils() {
    }

    /** MD5 of the UTF-8 bytes of text ("" for null). */
    public static byte[] digest(String text) {
        return Md5Utils.md5(Md5Utils.utf8(text == null ? "" : text));
    }

    /** Lower-case hex of the bytes. */
    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
