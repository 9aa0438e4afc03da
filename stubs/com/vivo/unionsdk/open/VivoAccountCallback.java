package com.vivo.unionsdk.open;

/** Stand-in for vivo's union SDK: account events. */
public interface VivoAccountCallback {
    void onVivoAccountLogin(String userName, String openId, String authToken);

    void onVivoAccountLoginCancel();

    void onVivoAccountLogout(int code);
}
