// Stand-in for the chat SDK's operation callback (login): the in-memory service calls it on the
// caller's thread before the call returns.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onProgress(int progress, String status);

    /** code -1005: bad user name or password, do not retry. */
    void onError(int code, String message);
}
