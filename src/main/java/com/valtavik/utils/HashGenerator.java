/*
 * Static helpers built on MessageDigest and SecureRandom. The text hashes encode their input as
 * UTF-8 and return hex, while makeSHA256Hash returns raw bytes. fromHex converts in the other
 * direction.
 */
package com.valtavik.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Hashes and hex strings; all hex is lower case.
 */
public final class HashGenerator {
    public static byte[] fromHex(String hex) {
        // Odd lengths lose the last character, so "abc" gives one byte. A non-hex pair throws
        // NumberFormatException, and upper-case digits are accepted.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // "ff" parses to 255, which the cast turns into the byte -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] makeSHA256Hash(byte[] data) throws NoSuchAlgorithmException {
        // Returns the 32 raw digest bytes, not hex.
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    public static String makeMD5Hash(String text) throws NoSuchAlgorithmException {
        return hash("MD5", text);
    }

    public static String makeSHA1Hash(String text) throws NoSuchAlgorithmException {
        return hash("SHA-1", text);
    }

    /**
     * Yields twice as many characters as bytes, for example 16 bytes give 32 hex characters.
     */
    public static String randomHex(int byteCount) {
        byte[] bytes = new byte[byteCount];
        new SecureRandom().nextBytes(bytes);
        return toHex(bytes);
    }

    private static String hash(String algorithm, String text) throws NoSuchAlgorithmException {
        return toHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Formatter prints a negative byte as unsigned, so -1 becomes "ff", and %02x pads 10
            // to "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
