/*
 * Supplies a fixed device token string, throwing IllegalStateException if the string is empty.
 */
package com.dorvatia.salespeed0.utils;

public final class DeviceTokenUtil {

    private DeviceTokenUtil() {
    }

    public static String getToken() {
        String token = "qa-device-token-001";
        if (token.isEmpty()) {
            throw new IllegalStateException("Run the EAQR local-login preparation before building debug.");
        }
        return token;
    }
}
