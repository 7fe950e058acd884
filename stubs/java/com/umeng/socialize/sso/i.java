// Stand-in for the share SDK's Sina SSO handler.
package com.umeng.socialize.sso;

public class i extends UMSsoHandler {

    public i() {
        super(5101);
    }
}
