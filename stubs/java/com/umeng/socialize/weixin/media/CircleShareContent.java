// Stand-in for the share SDK's WeChat moments content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.ShareContent;

public class CircleShareContent extends ShareContent {

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.WEIXIN_CIRCLE;
    }
}
