/*
 * Receives the result of the push registration started in MMApplication.onCreate: on success the
 * string form of the returned data becomes the application's pushToken, and on failure a fixed
 * line is logged.
 */
package com.tellania.application;

import com.tencent.android.tpush.XGIOperateCallback;

import net.ralrodex.frameworks.util.LogUtil;

class PushCallback implements XGIOperateCallback {
    final MMApplication app;

    PushCallback(MMApplication application) {
        app = application;
    }

    @Override
    public void onSuccess(final Object data, final int flag) {
        app.pushToken = data.toString();
    }

    @Override
    public void onFail(final Object data, final int errCode, final String msg) {
        LogUtil.log("str:%s");
    }
}
