/*
 * Presents a sheet of share buttons for WEIXIN, WEIXIN_CIRCLE, QQ, QZONE and SINA on top of a
 * UMSocialService. The constructor wires the buttons and runs configureSso, which builds the
 * handler objects for each platform. shareToPlatforms hands per-platform text, link and image
 * content to the service. A button click closes the sheet and passes the activity, the platform
 * and a new ShareResultListener to the service. That listener calls reportShareSuccess, which
 * posts the share through the activity's request manager.
 */
package com.tellania.dialog;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.request.AddShareNumRequest;
import com.tellania.application.MMApplication;
import com.tellania.photo.AppHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.b;
import com.umeng.socialize.sso.i;
import com.umeng.socialize.sso.k;
import com.umeng.socialize.weixin.a.a_2;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private UMSocialService socialService;
    private BaseActivity activity;

    public ShareDialog(BaseActivity activity, UMSocialService socialService) {
        super(activity, R.style.loading_dialog_bg_style);
        this.activity = activity;
        this.socialService = socialService;
        setContentView(R.layout.share_dialog);
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.wechat_friend).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.qqzone).setOnClickListener(this);
        findViewById(R.id.sina).setOnClickListener(this);
        findViewById(R.id.lsina).setOnClickListener(this);
        // outside portrait the alternative Sina button is shown
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Both Sina ids map to SINA in onClick, so this swap changes only which button slot is
            // shown.
            findViewById(R.id.sina).setVisibility(View.GONE);
            findViewById(R.id.lsina).setVisibility(View.VISIBLE);
        }
        setCanceledOnTouchOutside(true);

        // Full width, content height and bottom gravity turn the dialog into a sheet along the
        // bottom edge, animated with anim_popup_dir.
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        window.setWindowAnimations(R.style.anim_popup_dir);
        window.setGravity(Gravity.BOTTOM);
        configureSso();
    }

    /**
     * Shows the dialog passed in, not necessarily this instance.
     */
    public void showDialog(ShareDialog dialog) {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The sheet closes first on every click, including ids the switch doesn't match.
        dismiss();
        switch (v.getId()) {
            case R.id.wechat:
                shareTo(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.wechat_friend:
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.qq:
                shareTo(SHARE_MEDIA.QQ);
                break;
            case R.id.qqzone:
                shareTo(SHARE_MEDIA.QZONE);
                break;
            case R.id.lsina:
                shareTo(SHARE_MEDIA.SINA);
                break;
            case R.id.sina:
                shareTo(SHARE_MEDIA.SINA);
                break;
        }
    }


    private void shareTo(SHARE_MEDIA platform) {
        // Each share gets its own ShareResultListener bound to this dialog, so its result can
        // reach reportShareSuccess.
        socialService.b(activity,platform,new ShareResultListener(this));
    }

    private void configureSso() {
        i sinaSsoHandler = new i();
        // The handler is passed to the config's a method; configureQq and configureWeixin then
        // build the remaining handlers.
        socialService.getConfig().a(sinaSsoHandler);
        configureQq();
        configureWeixin();
    }

    private void configureWeixin() {
        String appId = "YOUR_WECHAT_APP_ID";
        String appSecretKey = "YOUR_WECHAT_APP_SECRET";
        a_2 wechatHandler = new a_2(activity, appId, appSecretKey);
        wechatHandler.i();
        // Built like the first handler with the same id and key strings; the only difference is
        // the d(true) call before i().
        a_2 wechatCircleHandler = new a_2(activity, appId, appSecretKey);
        wechatCircleHandler.d(true);
        wechatCircleHandler.i();
    }

    private void configureQq() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        k qqSsoHandler = new k(activity, appId, appKey);
        qqSsoHandler.i();
        // The QZONE handler reuses the QQ id and key strings.
        b qZoneSsoHandler = new b(activity, appId, appKey);
        qZoneSsoHandler.i();
    }

    public void shareToPlatforms(String text, String url) {
        // All four non-Sina contents get the same setup: url through d and b, text through a, and
        // the launcher icon as the image.
        WeiXinShareContent wechatContent = new WeiXinShareContent();
        wechatContent.d(url);
        wechatContent.a(new UMImage(activity, R.drawable.ic_launcher));
        wechatContent.a(text);
        wechatContent.b(url);
        socialService.a(wechatContent);

        CircleShareContent circleShareContent = new CircleShareContent();
        circleShareContent.d(url);
        circleShareContent.a(new UMImage(activity, R.drawable.ic_launcher));
        circleShareContent.a(text);
        circleShareContent.b(url);
        socialService.a(circleShareContent);

        QZoneShareContent zonePlatformContent = new QZoneShareContent();
        zonePlatformContent.d(url);
        zonePlatformContent.a(text);
        zonePlatformContent.a(new UMImage(activity, R.drawable.ic_launcher));
        zonePlatformContent.b(url);
        socialService.a(zonePlatformContent);

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.d(url);
        qqShareContent.a(new UMImage(activity, R.drawable.ic_launcher));
        qqShareContent.a(text);
        qqShareContent.b(url);
        socialService.a(qqShareContent);

        SinaShareContent sinaShareContent = new SinaShareContent();
        // Sina gets no image, and text and url are joined with no separator: "abc" and "xyz"
        // become "abcxyz", so any spacing has to come from text.
        sinaShareContent.d(text+url);
        sinaShareContent.b(url);
        socialService.a(sinaShareContent);
    }

    /**
     * Package-private so ShareResultListener can call it. That caller checks that a current user
     * exists first, and the getUid() call below depends on that check.
     */
    final void reportShareSuccess() {
        AddShareNumRequest request = new AddShareNumRequest();
        request.setCancelled(true);

        CommonParams params = AppHelper.buildUserParams();
        // userId is added on top of the common user parameters from AppHelper.
        params.putParam("userId", MMApplication.getInstance().getCurrentUser().getUid());
        activity.getRequestManager().post(request.getUrl(), params, request);
    }
}
