package com.vivo.unionsdk.open;

/** Stand-in for vivo's union SDK: the channel the game was launched from. */
public interface ChannelInfoCallback {
    void onReadResult(String channelInfo);
}
