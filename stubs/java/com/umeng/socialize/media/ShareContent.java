// Stand-in for the share SDK's content base: what one platform is given to share.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class ShareContent {
    private String title;
    private String text;
    private String targetUrl;
    private UMImage image;

    public abstract SHARE_MEDIA getPlatform();

    public void a(String title) {
        this.title = title;
    }

    public void d(String text) {
        this.text = text;
    }

    public void b(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * Kept but never read, so shares carry no image, unlike the real SDK.
     */
    public void a(UMImage image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
