package com.vivo.unionsdk.open;

/** Stand-in for vivo's union SDK: the end of a payment. */
public interface VivoPayCallback {
    void onVivoPayResult(int code, OrderResultInfo orderResultInfo);
}
