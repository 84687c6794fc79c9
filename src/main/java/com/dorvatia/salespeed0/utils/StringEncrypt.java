package com.dorvatia.salespeed0.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringEncrypt {

    /**
     * The digest of text (UTF-8) as lowercase hex, by the named MessageDigest algorithm
     * (e.g. "MD5", "SHA-1"). An empty or null name means SHA-256. An unknown name gives null.
     */
    public static String Encrypt(String text, String algorithm) {
        if (algorithm == null || algorithm.isEmpty()) {
            algorithm = "SHA-256";
        }
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
