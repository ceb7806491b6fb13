package com.example.indofunsdk.config;

/**
 * Settings that INDOPlatformService.indofunSDKInitCallBack stores from the app's strings. They stay
 * "" until then.
 */
public class SdkConstants {
    public static String APP_KEY = "";
    public static String BASE_URL = "";
    public static String SECRET_KEY = "";
    public static String FB_APPID = "";
    public static String DEFAULT_WEB_CLIENT_ID = "";
}
