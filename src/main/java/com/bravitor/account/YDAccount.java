package com.bravitor.account;

/**
 * The game's BraviTor app id and open key. The game sets both before initSDK; every request to the
 * BraviTor server carries the app id and is signed with the open key.
 */
public class YDAccount {
    public static String ydAppId = "";
    public static String ydOpenKey = "";
}
