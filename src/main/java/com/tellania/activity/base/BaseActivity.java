/*
 * Base for the app's screens: it registers each activity with MMApplication, runs initViews once a
 * layout is set, and receives the HTTP callbacks for the requests it starts. A request's cancelled
 * flag works as a quiet mode: a quiet request opens no loading dialog, closes none in onFinish and
 * gets no network-error toast. Code 0 replies go to onRequestSuccess, which subclasses override
 * and chain to with super. Logout has two stages: a background chat logout task, then either local
 * clearing or a LogoutRequest whose outcome clears the stored user.
 */
package com.tellania.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.tellania.R;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.CityListRequest;
import com.tellania.api.request.HotCityRequest;
import com.tellania.api.request.IsChatRequest;
import com.tellania.api.request.LogoutRequest;
import com.tellania.api.request.ModelLabelRequest;
import com.tellania.api.request.ModelTypesRequest;
import com.tellania.api.request.OnlyUserNickRequest;
import com.tellania.api.request.PhotoTypesRequest;
import com.tellania.api.request.ProvinceCityListRequest;
import com.tellania.api.request.UploadPreimageRequest;
import com.tellania.api.request.UploadTokenRequest;
import com.tellania.application.MMApplication;
import com.tellania.dialog.ConfirmDialog;
import com.tellania.dialog.LoadingDialog;
import com.tellania.dialog.MessageToast;
import com.tellania.photo.AppHelper;
import com.umeng.analytics.MobclickAgent;

import java.net.ConnectException;
import java.net.UnknownHostException;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.HttpClientManager;
import net.ralrodex.frameworks.http.XXBaseResponse;
import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.PreferenceUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class BaseActivity extends FragmentActivity implements
        ConfirmDialog.ConfirmListener, AsyncHttpHandler.Listener {
    /**
     * Created lazily by showLoading and reused while it exists; dismissLoading drops the reference
     * only after closing a visible dialog.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pairs with removeActivity in onDestroy, which also runs when the status check below
        // finishes the activity.
        MMApplication.getInstance().addActivity(this);

        // The subclass decides the status: 1 shows a toast and closes the screen, 2 only shows the
        // toast, and any other value carries on.
        switch (getNetworkStatus()) {
        case 1:
            MessageToast.showResource(R.string.network_connection_error);
            finish();
            break;
        case 2:
            MessageToast.showResource(R.string.network_connection_error);
            break;
        default:
            break;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // initViews runs only after the content view exists, so subclasses can look up their views
        // there; a second setContentView call runs it again.
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still open before the window goes away.
        dismissLoading();
        MMApplication.getInstance().removeActivity(this);
    }

    public HttpClientManager getRequestManager() {
        // Every request in this class goes through this shared manager, obtained with the
        // application context.
        return HttpClientManager.getInstance(getApplicationContext());
    }

    @Override
    public void onStart(AsyncHttpHandler handler) {
        // Quiet requests skip the dialog; for the others the handler's tag becomes the loading
        // text.
        if (!handler.isCancelled()) {
            showLoading(handler.getTag());
        }
    }

    @Override
    public void onSuccess(AsyncHttpHandler handler, XXBaseResponse response) {
        // Assumes every response delivered here is a PagedResponse; any other type throws
        // ClassCastException. Code 0 with a parsed body goes to onRequestSuccess, and -2 is silent.
        // Code 6 logs the user out even if parsing failed. Anything else shows the server message,
        // or a parse error.
        PagedResponse resp = (PagedResponse) response;
        if (resp.getCode() == 0
                && !response.isFailed()) {
            onRequestSuccess(handler, resp);
        } else if (resp.getCode() == -2
                && !response.isFailed()) {
            // nothing to report for this code
        } else if (resp.getCode() == 6) {
            MessageToast.showResource(R.string.token_error);
            logoutUser();
        } else {
            if (!response.isFailed()) {
                dismissLoading();
                showToast(resp.getMsg());
            } else {
                dismissLoading();
                showToast(R.string.parse_data_error);
            }
        }
    }

    @Override
    public void onFailure(AsyncHttpHandler handler, Throwable error) {
        // onRequestError runs before the quiet flag is checked, so subclasses hear about every
        // failure, quiet or not.
        onRequestError(handler, error);
        dismissLoading();
        LogUtil.log("-----" + error.getMessage());
        if (!handler.isCancelled()) {
            // Only connection, timeout and unknown-host errors produce a toast; other failures
            // show nothing here.
            if (error instanceof ConnectException
                    || error instanceof ConnectTimeoutException
                    || error instanceof UnknownHostException) {
                MessageToast.showResource(R.string.network_connection_error);
            }
        } else if (handler instanceof LogoutRequest) {
            logoutUser();
        }
    }

    @Override
    public void onFinish(AsyncHttpHandler handler) {
        // A quiet request never opened a dialog in onStart, so there is nothing to close.
        if (!handler.isCancelled()) {
            dismissLoading();
        }
    }

    protected void onRequestError(AsyncHttpHandler handler, Throwable error) {
    }

    @SuppressWarnings("unused")
    protected void onRequestSuccess(AsyncHttpHandler handler,
            @SuppressWarnings("rawtypes") PagedResponse entity) {
        // Subclasses that override this must call super, or a successful LogoutRequest no longer
        // clears the stored user.
        if (handler instanceof LogoutRequest) {
            PreferenceUtil.clear("userInfo");
            PreferenceUtil.clear("ModelCard");
            MMApplication.getInstance().setCurrentUser(null);
            getRequestManager().removeHeader("user_id");
            AppHelper.openMainActivity(this);
        }
    }

    public void showToast(String content) {
        // Despite the name, this shows a single-button ConfirmDialog whose buttons reach this
        // activity's empty onConfirm and onCancel.
        ConfirmDialog confirm = new ConfirmDialog(this);
        confirm.setListener(this);
        confirm.showSingleButton(content);
    }

    public void showToast(int contentId) {
        showToast(getString(contentId));
    }

    public void showLoading(String tip) {
        // A finishing activity gets no dialog.
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.showMessage(tip);
        }
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(int messageId) {
        showLoading(getString(messageId));
    }

    public void dismissLoading() {
        // A dialog that was created but is not showing is kept and reused by the next showLoading.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {

    }

    @Override
    public void onCancel(ConfirmDialog dialog) {

    }

    public abstract void initViews();

    public void requestProvinces() {
        ProvinceCityListRequest request = new ProvinceCityListRequest();
        // Quiet, and no listener is set here.
        request.setCancelled(true);
        getRequestManager().get(request.getUrl(), request);
    }

    public void requestCities(AsyncHttpHandler.Listener listener) {
        CityListRequest request = new CityListRequest();
        request.setCancelled(true);
        // A null listener leaves the request's manager as it was.
        if (listener != null) {
            request.setManager(listener);
        }
        getRequestManager().get(request.getUrl(), request);
    }

    public void requestHotCities(boolean async) {
        HotCityRequest request = new HotCityRequest();
        request.setManager(this);
        // true runs quietly; false shows the loading dialog while the request runs.
        request.setCancelled(async);
        getRequestManager().get(request.getUrl(), request);
    }

    public void requestUploadPreimage() {
        UploadPreimageRequest request = new UploadPreimageRequest();
        request.setManager(this);
        // The reply reaches this activity's onRequestSuccess; BizApproveActivity uses it to start
        // its image upload chain.
        request.setCancelled(true);
        getRequestManager().get(request.getUrl(), request);
    }

    protected void requestUploadToken() {
        UploadTokenRequest request = new UploadTokenRequest();
        request.setManager(this);
        request.setCancelled(true);
        getRequestManager().get(request.getUrl(), request);
    }

    protected void requestModelLabels() {
        ModelLabelRequest request = new ModelLabelRequest();
        request.setCancelled(true);
        getRequestManager().get(request.getUrl(), request);
    }

    protected void requestModelTypes() {
        ModelTypesRequest request = new ModelTypesRequest();
        request.setCancelled(true);
        getRequestManager().get(request.getUrl(), request);
    }

    protected void requestPhotoTypes() {
        PhotoTypesRequest request = new PhotoTypesRequest();
        request.setCancelled(true);
        getRequestManager().get(request.getUrl(), request);
    }

    public abstract String getTitleText();

    public abstract int getNetworkStatus();

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this); // 友盟统计

        // onPageStart and onPageEnd both take getTitleText, so a page is paired only if the title
        // is the same at resume and at pause; an empty title skips page tracking.
        if (StringUtil.isNotEmpty(getTitleText())) {
            MobclickAgent.onPageStart(getTitleText());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);

        if (StringUtil.isNotEmpty(getTitleText())) {
            MobclickAgent.onPageEnd(getTitleText());
        }
    }

    public void checkUserNick(int userType, String userNick) {
        // An empty nick sends no request and gives no feedback.
        if (TextUtils.isEmpty(userNick)) {

        } else {
            OnlyUserNickRequest request = new OnlyUserNickRequest();
            request.setManager(this);
            CommonParams builder = new CommonParams();
            // userType and userNick are the only parameters added for the check.
            builder.putIntParam("userType", userType);
            builder.putParam("userNick", userNick);
            getRequestManager().get(request.getUrl(), builder, request);
        }
    }
    
    protected void logoutUser() {
        // The chat logout runs in the background; the stored user is cleared and the main screen
        // opened only afterwards, in LogoutClearTask.onPostExecute.
        new LogoutClearTask(this).execute();
    }
    
    protected void logout(boolean reload) {
        // true runs LogoutLoadUserTask, which ends with requestLogout(false); false runs
        // LogoutReloadUserTask, which ends with requestLogout(true). Both log out of chat first.
        if (reload) {
            new LogoutLoadUserTask(this).execute();
        } else {
            new LogoutReloadUserTask(this).execute();
        }
    }
    
    public void requestLogout(boolean cancel) {
        LogoutRequest request = new LogoutRequest();
        request.setManager(this);
        // With cancel true the request is quiet, and onFailure clears the session through
        // logoutUser; on success onRequestSuccess clears it.
        request.setCancelled(cancel);
        CommonParams builder = AppHelper.buildUserParams();
        // Requires a logged-in user, because getCurrentUser() is dereferenced directly.
        builder.putParam("user.id", MMApplication.getInstance().getCurrentUser().getUid());
        getRequestManager().get(request.getUrl(), builder, request);
    }

    /**
     * Returns the request so callers can match it against the handler passed to the callbacks.
     */
    public IsChatRequest requestChatUser(String toUid) {
        IsChatRequest request = new IsChatRequest();
        request.setCancelled(true);
        request.setManager(this);
        CommonParams builder = AppHelper.buildUserParams();
        // The check is sent from the current user's id to toUid.
        builder.putParam("user_id_from", MMApplication.getInstance().getCurrentUser().getUid());
        builder.putParam("user_id_to", toUid);
        getRequestManager().get(request.getUrl(), builder, request);
        return request;
    }
}
