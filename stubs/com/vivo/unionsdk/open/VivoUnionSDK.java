package com.vivo.unionsdk.open;

import android.app.Activity;

/**
 * Stand-in for vivo's union SDK, a sign-in and billing service that can't be had here. Only the
 * members BraviTorSDK calls, plus setters that say what the "phone" answers: the channel info, the
 * vivo account signed in, and whether exit is confirmed. payV2 keeps the order and answers unpaid.
 */
public class VivoUnionSDK {
    public static final int PAY_UNPAID = -1;

    private static String channelInfo = "";
    private static String[] account;
    private static boolean exitConfirm;
    private static VivoAccountCallback accountCallback;
    private static VivoPayInfo lastPayInfo;

    public static void setChannelInfo(String info) {
        channelInfo = info;
    }

    // userName, openId, authToken of the vivo account signed in; null: the player cancels login
    public static void setAccount(String... userNameOpenIdToken) {
        account = userNameOpenIdToken;
    }

    public static void setExitConfirm(boolean confirm) {
        exitConfirm = confirm;
    }

    // the vivo account logs out on the phone
    public static void logout(int code) {
        accountCallback.onVivoAccountLogout(code);
    }

    public static VivoPayInfo getLastPayInfo() {
        return lastPayInfo;
    }

    public static void getChannelInfo(ChannelInfoCallback callback) {
        callback.onReadResult(channelInfo == null ? "" : channelInfo);
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (account == null) {
            accountCallback.onVivoAccountLoginCancel();
        } else {
            accountCallback.onVivoAccountLogin(account[0], account[1], account[2]);
        }
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        lastPayInfo = payInfo;
        callback.onVivoPayResult(PAY_UNPAID, new OrderResultInfo(payInfo.cpOrderNo, "unpaid"));
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        if (exitConfirm) {
            callback.onExitConfirm();
        } else {
            callback.onExitCancel();
        }
    }
}
