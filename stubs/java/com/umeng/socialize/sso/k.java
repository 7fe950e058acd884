// Stand-in for the share SDK's QQ SSO handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class k extends UMSsoHandler {

    public k(Activity activity, String appId, String appKey) {
        super(5102);
    }
}
