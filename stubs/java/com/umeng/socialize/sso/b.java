// Stand-in for the share SDK's QZone SSO handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class b extends UMSsoHandler {

    public b(Activity activity, String appId, String appKey) {
        super(5103);
    }
}
