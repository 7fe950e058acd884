// Stand-in for the share SDK's WeChat SSO handler (for chats, or for moments after d(true)).
package com.umeng.socialize.weixin.a;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class a_2 extends UMSsoHandler {
    private boolean circle;

    public a_2(Activity activity, String appId, String appSecret) {
        super(5104);
    }

    /** true = this handler serves moments. */
    public void d(boolean circle) {
        // Kept but never read, so the choice changes nothing here.
        this.circle = circle;
    }
}
