/*
 * Shows the splash screen while it records the screen size and loads cached region and type lists
 * into the application object. Any list with no cached copy is requested from the server through
 * BaseActivity. It also restores the saved user. After 3 seconds it opens the guide on the first
 * launch of each app version, or the main screen otherwise, and then finishes.
 */
package com.tellania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.application.MMApplication;
import com.tellania.config.AppConfig;
import com.tellania.entity.AddressEntity;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import java.util.LinkedHashMap;
import java.util.List;

import net.ralrodex.frameworks.http.HttpClientManager;
import net.ralrodex.frameworks.util.DeviceUtil;
import net.ralrodex.frameworks.util.PreferenceUtil;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.splash_activity);
        com.umeng.analytics.c.d(false);
        com.umeng.analytics.c.e(false);
    }

    @Override
    public void initViews() {
        com.umeng.analytics.c.d(this);
        // Width and height in pixels; maxImageWidth is set to the screen width.
        AppConfig.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        AppConfig.screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        AppConfig.maxImageWidth = this.getResources().getDisplayMetrics().widthPixels;

        List<AddressEntity> provinces = AppHelper.loadAddressList();
        MMApplication.getInstance().setProvinces(provinces);
        // Only a null list triggers a request; an empty cached list is kept as it is.
        if (provinces == null) {
            super.requestProvinces();
        }
        List<AddressEntity> cities = AppHelper.loadCityList();
        MMApplication.getInstance().setCities(cities);
        if (cities == null) {
            super.requestCities(null);
        }
        List<AddressEntity> districts = AppHelper.loadHotCityList();
        MMApplication.getInstance().setDistricts(districts);
        if (districts == null) {
            super.requestHotCities(false);
        }
        LinkedHashMap<String, CommonTypeEntity> levelOne = AppHelper.loadModelTypes();
        MMApplication.getInstance().setCommonTypeMap(levelOne);
        if (levelOne == null) {
            super.requestModelTypes();
        }
        LinkedHashMap<String, CommonTypeEntity> commonType = AppHelper.loadModelTags();
        MMApplication.getInstance().setSecondCommonTypeMap(commonType);
        if (commonType == null) {
            super.requestModelLabels();
        }
        LinkedHashMap<String, CommonTypeEntity> thirdCommonType = AppHelper.loadCameraManTypes();
        MMApplication.getInstance().setThirdCommonTypeMap(thirdCommonType);
        if (thirdCommonType == null) {
            super.requestPhotoTypes();
        }

        // Navigation is scheduled before the user is restored, but it runs 3000 ms later.
        new Handler().postDelayed(new NavigateRunnable(), 3000);
        UserEntity currentUser = AppHelper.loadCurrentUser();
        MMApplication.getInstance().setCurrentUser(currentUser);
        // With no saved user, no header is added and no chat login is made.
        if (currentUser != null) {
            // Until logout, every request through HttpClientManager carries the user id header.
            HttpClientManager.getInstance(this.getApplicationContext()).addHeader("user_id", currentUser.getUid());
            AppHelper.loginChat();
        }
    }

    class NavigateRunnable implements Runnable {
        @Override
        public void run() {
            navigateNext();
        }
    }

    private void navigateNext() {
        Intent intent;
        // The flag is keyed by app version, so after an upgrade the guide shows once more.
        if (PreferenceUtil.getBoolean("Tellania", DeviceUtil.getAppVersion(this))) {
            intent = new Intent(this, MainActivity.class);
        } else {
            // The flag is written before the guide starts, so the guide appears once per version
            // even if the user leaves it early.
            PreferenceUtil.put("Tellania", DeviceUtil.getAppVersion(this), true);
            intent = new Intent(this, GuideActivity.class);
        }
        this.startActivity(intent);
        // Finishing removes the splash screen from the back stack.
        this.finish();
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.splash_page);
    }

    @Override
    public int getNetworkStatus() {
        return 0;
    }
}
