package com.dorvatia.salespeed0;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dorvatia.salespeed0.local";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");

    public static final int VERSION_CODE = 94;
    public static final String VERSION_NAME = "2.94.1.071425";

    public static final String EAQR_HOST = "http://eaqr-host.example";
    public static final String EAQR_PATH = "/EFTPay_QR";
    public static final boolean LOCAL_EAQR = true;
    public static final String EAQR_LOCAL_DEVICE_TOKEN = "YOUR_DEVICE_TOKEN";
    public static final String EAQR_LOCAL_SIGNING_KEY = "YOUR_SIGNING_KEY";
}
