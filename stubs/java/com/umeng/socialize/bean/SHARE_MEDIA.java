// Stand-in for the share SDK's platform list: the share targets the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * The real enum has many more platforms; only these five exist here.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
