package com.u8.sdk;

/**
 * Channel settings and the BraviTor server's actions. A game sets SERVER_URL, VIVO_APPID and
 * VIVO_CPID before initSDK.
 */
public class SdkConfig {
    // the channel's simple code, as the BraviTor server knows it
    public static final String CHANNEL = "vivo";

    public static String VIVO_APPID = "";
    public static String VIVO_CPID = "";

    // where the BraviTor server is, for example "https://account.example.com"; each action is
    // appended to it
    public static String SERVER_URL = "";

    public static final String ACTIONG_GET_ADID = "/channel/getAdid";
    public static final String ACTIONG_DEVICE_ACTIVE = "/device/active";
    public static final String ACTIONG_REPORTLOGIN = "/user/reportLogin";
    public static final String ACTIONG_GETORDER = "/pay/getOrder";
    public static final String ACTIONG_GETSIGN = "/pay/getSign";
    public static final String ACTIONG_CREATE_ROLE = "/role/create";
}
