// Stand-in for the share SDK's WeChat chat content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.ShareContent;

public class WeiXinShareContent extends ShareContent {

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.WEIXIN;
    }
}
