/*
 * Shows the "me" tab. With no user stored on the application it shows a login prompt; otherwise it
 * shows the user's avatar, name, certification icon and a settings button. initViews wires the
 * click targets once the view exists. refreshLoginState then runs again from onResume,
 * onHiddenChanged and refresh, so the layout follows login and logout. While a user is logged in
 * it also sends a model card status request once per uid, and sends the push token until one
 * upload succeeds. A static instance lets other code ask for an unread-conversation refresh
 * through refreshUnreadIfAlive until onDestroy clears it.
 */
package com.tellania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.activity.base.BaseFragment;
import com.tellania.activity.setting.SettingActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.request.ModelCardStatusRequest;
import com.tellania.api.request.UpdateXgTokenRequest;
import com.tellania.application.MMApplication;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.customview.HeaderView;
import com.tellania.dialog2.BaseAlertDialog;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import java.util.List;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;
import net.ralrodex.frameworks.util.PreferenceUtil;
import net.ralrodex.frameworks.util.StringUtil;

public class MineFragment extends BaseFragment implements HeaderView.HeaderListener {
    /**
     * Shared instance handed out by getInstance and used by refreshUnreadIfAlive. It is null after
     * onDestroy, so the next getInstance builds a new fragment.
     */
    private static MineFragment sInstance;
    BaseActivity activity;
    private HeaderView headerView;
    private boolean hidden;
    /**
     * Set by onSuccess once a push token upload succeeds and reset to false on logout, so each new
     * login sends the token again.
     */
    private boolean profileSynced = false;
    private View.OnClickListener clickListener = new MineClickListener(MineFragment.this);
    /**
     * Receives the unread conversation count as the message's what value.
     */
    final Handler unreadHandler = new UnreadCountHandler(MineFragment.this);

    public MineFragment() {
    }

    /**
     * Lazily creates the fragment on first use and returns the same object until onDestroy clears
     * it.
     */
    public static MineFragment getInstance() {
        if (sInstance == null) {
            sInstance = new MineFragment();
        }
        return sInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity. It owns the request manager used below and is the
        // context for opening settings.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews looks everything up through getView(), which is only available after
        // onCreateView has returned, so it runs here.
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mine_fragment, container, false);
        return root;
    }

    public void initViews() {
        headerView = (HeaderView) getView().findViewById(R.id.headerView);
        headerView.setTitle(R.string.tab_me);
        getView().findViewById(R.id.speed_login_btn).setOnClickListener(this.clickListener);
        getView().findViewById(R.id.my_activity_layout).setOnClickListener(this.clickListener);
        getView().findViewById(R.id.my_message_layout).setOnClickListener(this.clickListener);
        getView().findViewById(R.id.my_collection_layout).setOnClickListener(this.clickListener);

        refreshLoginState();
    }

    private void refreshLoginState() {
        UserEntity user = MMApplication.getInstance().getCurrentUser();
        // Logged out: resetting profileSynced means the push token goes out again after the next
        // login.
        if (user == null) {
            getView().findViewById(R.id.login_laout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.profile_laout).setVisibility(View.GONE);
            this.profileSynced = false;
            headerView.hideRightButton();
        } else {
            if (user.getUserType() == 1) {
                // Preference flag per uid, so each model account triggers the status request once.
                // The flag is written before the request is sent.
                boolean modelCardChecked = PreferenceUtil.getBoolean("ModelCard", user.getUid());
                if (!modelCardChecked) {
                    PreferenceUtil.put("ModelCard", user.getUid(), true);
                    ModelCardStatusRequest request = new ModelCardStatusRequest();
                    request.setCancelled(true);
                    request.setManager(activity);
                    CommonParams modelParams = AppHelper.buildUserParams();
                    activity.getRequestManager().get(request.getUrl(), modelParams, request);
                }
            }

            getView().findViewById(R.id.login_laout).setVisibility(View.GONE);
            getView().findViewById(R.id.profile_laout).setVisibility(View.VISIBLE);
            this.showProfile();
            // Sent on every refresh until onSuccess sees an UpdateXgTokenRequest and sets
            // profileSynced. A failed attempt is retried on the next refresh; a blank token sends
            // nothing.
            if (StringUtil.isNotBlank(MMApplication.getInstance().getPushToken()) && !profileSynced) {
                UpdateXgTokenRequest request = new UpdateXgTokenRequest();
                request.setCancelled(true);
                request.setManager(activity);
                CommonParams params = AppHelper.buildUserParams();
                params.putParam("user.id", MMApplication.getInstance().getCurrentUser().getUid());
                params.putParam("user.xg_token", MMApplication.getInstance().getPushToken());
                params.putIntParam("user.device_type", 1);
                activity.getRequestManager().post(request.getUrl(), params, request);
            }
        }
    }

    private void showProfile() {
        UserEntity user = MMApplication.getInstance().getCurrentUser();
        AsyncLoadImageView avatar = (AsyncLoadImageView) getView().findViewById(R.id.avatar_img);
        avatar.hideProgressBar();
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setLimitWidth(avatar.getLayoutParams().width);
        // Thumbnail URL sized to the avatar view's layout width and height.
        String avatarUrl = AppHelper.buildThumbnailUrl(user.getAvatar(), avatar.getLayoutParams().width, avatar.getLayoutParams().height);
        // No URL set yet: show the default avatar for the user type while the thumbnail loads.
        // Otherwise reload only when the stored URL differs from user.getAvatar().
        if (!StringUtil.isNotBlank(avatar.getImageUrl())) {
            avatar.showImageResource(AppHelper.getDefaultAvatarResId(user.getUserType()));
            avatar.setImageUrl(avatarUrl);
            avatar.loadImage();
        } else if (!avatar.getImageUrl().equals(user.getAvatar())) {
            avatar.setImageUrl(avatarUrl);
            avatar.loadImage();
        }
        ((TextView) getView().findViewById(R.id.name_txt)).setText(user.getName());

        headerView.setHeaderListener(this);
        // The right header button becomes the settings icon, handled by onRightClick.
        headerView.setRightImage(R.drawable.setting);

        ((ImageView) getView().findViewById(R.id.cert_status)).setImageResource(MMApplication.getInstance().getCurrentUser().getCertStatus() == 3 ? R.drawable.sucess_app_press : R.drawable.no_approve);

        getView().findViewById(R.id.user_log).setOnClickListener(new MineEntryClickListener(this, user));
        // The unread count is refreshed each time the profile is shown.
        refreshUnreadCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(AsyncHttpHandler httpHandler, XXBaseResponse response) {
        // Only a push token response marks the profile synced; model card status responses change
        // nothing here.
        if (httpHandler instanceof UpdateXgTokenRequest) {
            profileSynced = true;
        }
    }

    @Override
    public void onRequestError(AsyncHttpHandler httpHandler, Throwable throwable) {

    }

    @Override
    public void onFinish(AsyncHttpHandler asyncHttpHandler) {

    }

    @Override
    public void onPositive(BaseAlertDialog dialog) {
    }

    @Override
    public void onNegative(BaseAlertDialog dialog) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计
        com.umeng.analytics.MobclickAgent.onPageStart(getString(R.string.mine_page));
        // Refreshing on each resume shows a login or logout done on another screen.
        refreshLoginState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计
        com.umeng.analytics.MobclickAgent.onPageEnd(getString(R.string.mine_page));
    }

    private void refreshUnreadCount() {
        int unreadConversationCount = 0;
        // Without a logged-in chat session the count stays 0, and the handler is still sent that
        // 0.
        if (EMChat.getInstance().isLoggedIn()) {
            List<String> unreadList = EMChatManager.getInstance().getConversationsUnread();
            if (unreadList != null) {
                // One count per entry in the unread list; a null list counts as 0.
                unreadConversationCount = unreadList.size();
            }
        }
        unreadHandler.sendEmptyMessage(unreadConversationCount);
    }

    @Override
    public void refresh() {
        this.refreshLoginState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Tabs that hide and show this fragment do not resume it, so the state is refreshed when
        // it becomes visible again.
        if (!hidden) {
            this.refreshLoginState();
        }
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        // Does nothing when logged out, matching the right button that refreshLoginState hides in
        // that case.
        if (MMApplication.getInstance().getCurrentUser() != null) {
            AppHelper.openActivity(activity, SettingActivity.class);
        }
    }

    /**
     * Static entry point for code outside the fragment; does nothing when no instance exists.
     */
    public static void refreshUnreadIfAlive() {
        if (sInstance != null) {
            sInstance.refreshUnreadCount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance so refreshUnreadIfAlive stops reaching a destroyed fragment.
        sInstance = null;
    }
}
