// Stand-in for the share SDK's single-sign-on handler: known to the config by its request code.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    /** Registers this handler in the config. */
    public void i() {
        ShareConfig.getInstance().a(this);
    }

    /** Ends an SSO login; no third-party login runs here, so there is nothing to finish. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
