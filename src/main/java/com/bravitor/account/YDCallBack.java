package com.bravitor.account;

/**
 * Implemented by the game: BraviTorSDK reports init, login and account changes through it.
 */
public interface YDCallBack {
    // "init success" once the vivo calls are issued
    void onInitResult(String result);

    // JSON text with uid, key, openId, authState, age, token, birthday and channelId; all empty
    // when the vivo login was cancelled
    void onLoginResult(String result);

    // the vivo account logged out
    void onLogout();

    // the game asked for another account
    void onSwitchAccount();
}
