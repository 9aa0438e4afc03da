package com.u8.control;

/**
 * Answer to a request to the BraviTor server, given on the main thread.
 */
public interface RequestCallback {
    // HTTP 200: the reply's body
    void onSuccess(String content);

    // an error status: the reply's body; no answer: what went wrong
    void onFail(String error);
}
