// Stand-in for the share SDK's listener holder: the post listener told of a share's start and end.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ar;

public class SocializeListeners {

    public interface SnsPostListener {
        /** The share starts. */
        void a();

        /** The share ended with this status (200 = success). */
        void a(SHARE_MEDIA platform, int statusCode, ar entity);
    }
}
