// Stand-in for the share SDK's service: keeps the content per platform and shares it through the
// system's send chooser, then reports success to the post listener.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ar;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.ShareContent;
import com.umeng.socialize.sso.ShareConfig;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {
    private final Map<SHARE_MEDIA, ShareContent> contents = new EnumMap<SHARE_MEDIA, ShareContent>(SHARE_MEDIA.class);

    UMSocialService() {
    }

    public ShareConfig getConfig() {
        return ShareConfig.getInstance();
    }

    /** Sets the content shared to the content's platform. */
    public void a(ShareContent content) {
        contents.put(content.getPlatform(), content);
    }

    /** Shares the platform's content, then reports status 200 on the main thread. */
    public void b(Activity activity, final SHARE_MEDIA platform,
                  final SocializeListeners.SnsPostListener listener) {
        listener.a();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        ShareContent content = contents.get(platform);
        if (content != null) {
            if (content.getTitle() != null) {
                send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
            }
            send.putExtra(Intent.EXTRA_TEXT, joinText(content));
        }
        // Opens the system chooser, titled with the platform name, instead of posting through that
        // platform, and the content's image is never sent.
        activity.startActivity(Intent.createChooser(send, platform.name()));
        // Always reports 200 once the chooser is up, whether or not the user shares anything.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(platform, 200, new ar());
            }
        });
    }

    // title, text and target url, one a line, each left out when empty or already in the text
    private static String joinText(ShareContent content) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{content.getTitle(), content.getText(), content.getTargetUrl()}) {
            if (TextUtils.isEmpty(part) || text.indexOf(part) >= 0) {
                continue;
            }
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(part);
        }
        return text.toString();
    }
}
