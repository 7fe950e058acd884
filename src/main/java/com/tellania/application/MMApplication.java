/*
 * Process-wide application object: at start it sets up logging, preferences, the image pipeline,
 * HTTP device headers, push registration and the chat helper, and then holds shared state that
 * screens read and write through plain getters and setters. Activities register in activityStack,
 * so the app can find the top screen or close everything. An uncaught exception on any thread is
 * logged and turns into a restart through SplashActivity. Chat login goes through loginChat, which
 * uses loginInProgress to keep one attempt in flight while LoginCallback clears it and may retry;
 * PushCallback writes pushToken once registration succeeds.
 */
package com.tellania.application;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.facebook.imagepipeline.b.h;
import com.tellania.activity.SplashActivity;
import com.tellania.activity.base.BaseActivity;
import com.tellania.chat.util.ChatHelper;
import com.tellania.entity.AddressEntity;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.UserEntity;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.ralrodex.frameworks.http.HttpClientManager;
import net.ralrodex.frameworks.util.DeviceUtil;
import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.PreferenceUtil;
import net.ralrodex.frameworks.util.StringUtil;

public class MMApplication extends Application implements Thread.UncaughtExceptionHandler {

    private static final String LOG_TAG = "TellaNia";
    /**
     * Set in onCreate; getInstance returns null before that point.
     */
    private static MMApplication instance;
    public static ChatHelper chatHelper = new ChatHelper();
    /**
     * Activities in the order addActivity saw them, oldest first; created in onCreate, so the
     * stack methods need onCreate to have run.
     */
    private List<BaseActivity> activityStack;
    private UserEntity currentUser;
    private List<AddressEntity> provinces;
    private List<AddressEntity> cities;
    private List<AddressEntity> districts;
    private LinkedHashMap<String, CommonTypeEntity> commonTypeMap;
    private LinkedHashMap<String, CommonTypeEntity> secondCommonTypeMap;
    private LinkedHashMap<String, CommonTypeEntity> thirdCommonTypeMap;
    private boolean loggedIn = false;
    private boolean needsRefresh = false;
    /**
     * Package-private so LoginCallback can clear it; true from the moment loginChat starts a login
     * until the callback reports success or error.
     */
    boolean loginInProgress = false;
    /**
     * Written by PushCallback once push registration succeeds; null until then.
     */
    String pushToken;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // Class.forName initialises AsyncTask here, on the main thread, so its static state is
            // set up now rather than on whichever thread first uses it; NickUpdateTask and
            // LoadCommonTypesTask both build on it, and a failure is only logged.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            LogUtil.log(ignore.getMessage());
        }
        // Set before the remaining setup, so an exception thrown by any later step already reaches
        // uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);
        PreferenceUtil.init(getApplicationContext());
        LogUtil.init(getApplicationContext());
        LogUtil.setTag(LOG_TAG);
        com.facebook.cache.disk.b conf1 = com.facebook.cache.disk.b.j().a(getApplicationContext().getCacheDir())
                .a("tellania/smalImg").a();
        com.facebook.cache.disk.b conf2 = com.facebook.cache.disk.b.j()
                .a(Environment.getExternalStorageDirectory().getAbsoluteFile()).a("tellania/defImg").a();
        com.facebook.drawee.a.a.b.a(this, h.a(this).a(conf2).b(conf1).a());
        activityStack = new ArrayList<BaseActivity>();
        addDeviceHeaders();
        XGPushManager.registerPush(this, new PushCallback(this));
        chatHelper.init(this);
    }

    public static MMApplication getInstance() {
        return instance;
    }

    public void addActivity(final BaseActivity activity) {
        LogUtil.log("Add Current Activity" + activity.getClass().getSimpleName());
        LogUtil.log("Activity size: " + activityStack.size());
        // The size logged above is taken before this add, so it excludes the new activity.
        activityStack.add(activity);
    }

    public void removeActivity(final BaseActivity activity) {
        LogUtil.log("Remove Current Activity" + activity.getClass().getSimpleName());
        // Searches from the newest entry and removes only the first identity match, so an activity
        // added twice loses only its latest entry.
        for (int i = activityStack.size() - 1; i > -1; i--) {
            if (activityStack.get(i) == activity) {
                activityStack.remove(i);
                break;
            }
        }
    }

    /**
     * Activities that are already finishing are skipped; returns null when the stack is empty or
     * every entry is finishing.
     */
    public BaseActivity getTopActivity() {
        BaseActivity topActivity = null;
        // 从栈顶到栈底
        for (int i = activityStack.size() - 1; i > -1; i--) {
            if (activityStack.get(i).isFinishing()) {
                continue;
            }
            topActivity = activityStack.get(i);
            break;
        }
        return topActivity;
    }

    public void finishAllActivities() {
        for (int i = 0; i < activityStack.size(); i++) {
            activityStack.get(i).finish();
        }
        // Cleared here instead of waiting for each activity to remove itself, so the stack is
        // empty as soon as this returns.
        activityStack.clear();
    }

    public void exitApp() {
        LogUtil.log("Exit application");
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void restartApp() {
        try {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            // An application context has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
            // The start request goes out before exitApp kills this process; any exception on the
            // way is only logged.
            exitApp();
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        }
    }

    private void addDeviceHeaders() {
        // LinkedHashMap keeps insertion order, so the headers reach HttpClientManager in the order
        // written; the values are read once, at start.
        Map<String, String> deviceHeaders = new LinkedHashMap<String, String>();
        deviceHeaders.put("client_type", "1");
        deviceHeaders.put("device_version", Build.VERSION.RELEASE);
        deviceHeaders.put("app_version", DeviceUtil.getAppVersion(getApplicationContext()));
        deviceHeaders.put("device_name", Build.DEVICE);
        deviceHeaders.put("device_uid", DeviceUtil.getDeviceId(getApplicationContext()));
        HttpClientManager manager = HttpClientManager.getInstance(getApplicationContext());
        for (String key : deviceHeaders.keySet()) {
            manager.addHeader(key, deviceHeaders.get(key));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(LOG_TAG, "Uncaught exception in thread " + thread.getName(), throwable);
        restartApp();
    }

    public UserEntity getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserEntity currentUser) {
        this.currentUser = currentUser;
    }

    public List<AddressEntity> getProvinces() {
        return provinces;
    }

    public void setProvinces(List<AddressEntity> provinces) {
        this.provinces = provinces;
    }

    public List<AddressEntity> getCities() {
        return cities;
    }

    public void setCities(List<AddressEntity> cities) {
        this.cities = cities;
    }

    public List<AddressEntity> getDistricts() {
        return districts;
    }

    public void setDistricts(List<AddressEntity> districts) {
        this.districts = districts;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public void loginChat(final String username, final String password) {
        // 已经在登录过程中就不需要重新登录了
        if (loginInProgress) {
            return;
        }
        // Set before the login call, so a second loginChat while this one is pending returns
        // early; LoginCallback clears it on both success and error.
        loginInProgress = true;
        // Both values are saved under userInfo before the login starts, whatever its outcome;
        // password must not be null, since getBytes is called on it.
        PreferenceUtil.put("userInfo", "HxPwdKey", com.umeng.socialize.net.utils.b.a(password.getBytes()));
        PreferenceUtil.put("userInfo", "chatNameKey", username);
        // Each attempt gets a new LoginCallback holding the same credentials, which it needs for
        // its retry on error.
        EMChatManager.getInstance().login(username, password, new LoginCallback(this, username, password));
    }

    void applyChatNick(String nick) {
        // Empty or null nicks are skipped, and a false result from the chat manager is only
        // logged. Called from LoginCallback and, off the main thread, from NickUpdateTask.
        if (StringUtil.isNotEmpty(nick) && !EMChatManager.getInstance().updateCurrentUserNick(nick)) {
            Log.e("LoginActivity", "update current user nick fail");
        }
    }

    public void updateChatNickAsync(String nick) {
        // Runs applyChatNick on a NickUpdateTask worker, so the caller does not wait on the chat
        // manager.
        new NickUpdateTask(this).execute(nick);
    }

    public void loadCommonTypes() {
        // Returns as soon as the task is started; LoginCallback calls this after every successful
        // chat login.
        new LoadCommonTypesTask(this).execute();
    }

    public LinkedHashMap<String, CommonTypeEntity> getCommonTypeMap() {
        return commonTypeMap;
    }

    public void setCommonTypeMap(LinkedHashMap<String, CommonTypeEntity> commonTypeMap) {
        this.commonTypeMap = commonTypeMap;
    }

    public LinkedHashMap<String, CommonTypeEntity> getSecondCommonTypeMap() {
        return secondCommonTypeMap;
    }

    public void setSecondCommonTypeMap(LinkedHashMap<String, CommonTypeEntity> secondCommonTypeMap) {
        this.secondCommonTypeMap = secondCommonTypeMap;
    }

    public LinkedHashMap<String, CommonTypeEntity> getThirdCommonTypeMap() {
        return thirdCommonTypeMap;
    }

    public void setThirdCommonTypeMap(LinkedHashMap<String, CommonTypeEntity> thirdCommonTypeMap) {
        this.thirdCommonTypeMap = thirdCommonTypeMap;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
