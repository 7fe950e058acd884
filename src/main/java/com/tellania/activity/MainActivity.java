/*
 * Hosts three tab fragments in a TabHost. Each tab's content is an empty placeholder view, while
 * the fragments are added once to the tab content area and swapped with show and hide transactions
 * in selectTab. Request results, errors and finish callbacks reaching this activity are passed to
 * every fragment, and activity results go only to the current tab's fragment. For a signed-in user
 * of type 1, it checks the model card status once per uid, and it keeps a chat connection listener
 * registered from onCreate to onDestroy.
 */
package com.tellania.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import com.easemob.chat.EMChatManager;
import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.activity.base.BaseFragment;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.ModelCardStatusRequest;
import com.tellania.api.response.ModelCardStatusResponse;
import com.tellania.application.MMApplication;
import com.tellania.config.AppConfig;
import com.tellania.customview.TabItemView;
import com.tellania.dialog.ConfirmDialog;
import com.tellania.dialog.ModelCardDialog;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.PreferenceUtil;

public class MainActivity extends BaseActivity {

    /**
     * Each tag is both the tab id and the fragment tag. Index i matches fragments[i], tabNames[i]
     * and tabIcons[i].
     */
    public static final String[] TAB_TAGS = { "square", "model", "mine"};

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while no MainActivity
     * is alive.
     */
    static MainActivity instance;

    private TabHost tabHost;

    private static FragmentManager fragmentManager;

    /**
     * Static and rebuilt in every onCreate from the singleton fragments.
     */
    private static BaseFragment[] fragments;

    /**
     * Index of the shown tab, used to route onActivityResult.
     */
    private int currentTab;
    
    private TabItemView firstTabItem;

    private MainConnectionListener connectionListener;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        com.umeng.update.c.a(this);
        if (MMApplication.getInstance().getCurrentUser() != null && MMApplication.getInstance().getCurrentUser().getUserType() == 1) {
            // the model card status is only checked once per user
            boolean isOpened = PreferenceUtil.getBoolean("ModelCard", MMApplication.getInstance().getCurrentUser().getUid());
            if (!isOpened) {
                // The flag is written before the request is sent, so a failed request is not
                // retried on a later start.
                PreferenceUtil.put("ModelCard", MMApplication.getInstance().getCurrentUser().getUid(), true);

                ModelCardStatusRequest modelCardStatusRequest = new ModelCardStatusRequest();
                modelCardStatusRequest.setCancelled(false);
                modelCardStatusRequest.setManager(this);
                CommonParams commonParams = AppHelper.buildUserParams();
                getRequestManager().get(modelCardStatusRequest.getUrl(), commonParams, modelCardStatusRequest);
            }
        }
        instance = this;
        fragments = new BaseFragment[TAB_TAGS.length];
        fragmentManager = getSupportFragmentManager();
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        MainTabChangeListener tabChangeListener = new MainTabChangeListener(this);
        int[] tabNames = new int[] {R.string.home, R.string.tab_find, R.string.tab_me};
        int[] tabIcons = new int[] {R.xml.tab_model_style, R.xml.tab_square_style, R.xml.tab_mine_style};
        // tabNames and tabIcons need as many entries as TAB_TAGS, or this loop reads past their
        // end.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(TAB_TAGS[i]);
            TabItemView tabItem = new TabItemView(this);
            tabItem.setName(tabNames[i]);
            tabItem.setIcon(tabIcons[i]);
            tabSpec.setIndicator(tabItem);
            // TabHost needs content for each tab. ContentFactory returns an empty view because the
            // visible content comes from the fragments.
            tabSpec.setContent(new ContentFactory(getBaseContext()));
            if(i == 0) {
                firstTabItem = tabItem;
            }
            tabHost.addTab(tabSpec);
        }
        fragments[0] = SquareFragment.getInstance();
        fragments[1] = FindFragment.getInstance();
        fragments[2] = MineFragment.getInstance();
        
        currentTab = 0;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            fragments[i].setRetainInstance(true);
            // A singleton that is already added, for example one kept from an earlier
            // MainActivity, is not added again. Only the first tab starts visible.
            if(!fragments[i].isAdded()) {
                transaction.add(android.R.id.tabcontent, fragments[i], TAB_TAGS[i]);
            }
            if (i == 0) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        // Commits even after the activity state has been saved, accepting that this change may be
        // missing after a restore.
        transaction.commitAllowingStateLoss();
        tabHost.setOnTabChangedListener(tabChangeListener);
        connectionListener = new MainConnectionListener(this);
        EMChatManager.getInstance().addConnectionListener(connectionListener);
    }

    void selectTab(String tagIndex) {
        // An unknown tag falls back to index 0, and "model" selects index 1, the FindFragment.
        int cur = 0;
        for (int i = 0; i < TAB_TAGS.length; i++) {
            if (tagIndex.equals(TAB_TAGS[i])) {
                cur = i;
                break;
            }
        }
        currentTab = cur;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == cur) {
                transaction.show(fragments[i]);
                // The shown fragment gets loadData on every selection, not only the first one.
                fragments[i].loadData();
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commitAllowingStateLoss();
    }
    
    public int getCurrentTab() {
        return currentTab;
    }
    @Override
    protected void onRequestSuccess(AsyncHttpHandler handler, PagedResponse response) {
        super.onRequestSuccess(handler, response);
        // Every fragment receives every result, so each fragment must check the handler type
        // before it reads the response.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i].onSuccess(handler, response);
        }
        if (handler instanceof ModelCardStatusRequest) {
            // A status of 0 opens ModelCardDialog.
            if (((ModelCardStatusResponse)response).getStatus() == 0) {
                new ModelCardDialog(MainActivity.getInstance());
            }
        }
    }

    @Override
    protected void onRequestError(AsyncHttpHandler handler, Throwable error) {
        super.onRequestError(handler, error);
        for (int i = 0; i < fragments.length; i++) {
            fragments[i].onRequestError(handler, error);
        }
    }

    @Override
    public void onFinish(AsyncHttpHandler handler) {
        super.onFinish(handler);
        for (int i = 0; i < fragments.length; i++) {
            fragments[i].onFinish(handler);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the current tab's fragment sees the result, with the request code unchanged.
        fragments[currentTab].onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing, so this activity and its
        // fragments stay alive.
        moveTaskToBack(false);
    }

    @Override
    public void initViews() {
    	// Screen sizes are read only while they are still 0, and maxImageWidth is set to the
    	// screen width. ImageDetailFragment uses these values to limit image width.
    	if(AppConfig.screenWidth == 0) {
    		AppConfig.screenWidth =  getResources().getDisplayMetrics().widthPixels;
    		AppConfig.screenHeight =  getResources().getDisplayMetrics().heightPixels;
    		AppConfig.maxImageWidth = getResources().getDisplayMetrics().widthPixels;
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate so the chat manager no longer calls into this
        // destroyed activity.
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
        instance = null;
    }

    /**
     * Confirm dialog listener that starts LogoutTask only when a user is signed in. Cancel does
     * nothing.
     */
    class ConnectionListener implements ConfirmDialog.ConfirmListener {

        final MainActivity activity = MainActivity.this;

        @Override
        public void onConfirm(ConfirmDialog dialog) {
            if (MMApplication.getInstance().getCurrentUser() != null) {
                new LogoutTask(this).execute();
            }
        }

        @Override
        public void onCancel(ConfirmDialog dialog) {
        }

    }

    /**
     * Calls each fragment's refresh in tab order. For FindFragment this clears the region and
     * resets paging.
     */
    public void refreshFragments() {
        for (int i = 0; i < fragments.length; i++) {
            fragments[i].refresh();
        }
    }

    private class ContentFactory implements TabHost.TabContentFactory {

        private Context context;

        public ContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View tabItemView = new View(context);
            return tabItemView;
        }

    }
    
	@Override
	public String getTitleText() {
		return null;
	}

    @Override
    public int getNetworkStatus() {
        return 0;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Same one-time fill as initViews, run again on resume in case the values are still 0.
        if(AppConfig.screenWidth == 0) {
    		AppConfig.screenWidth =  getResources().getDisplayMetrics().widthPixels;
    		AppConfig.screenHeight =  getResources().getDisplayMetrics().heightPixels;
    		AppConfig.maxImageWidth = getResources().getDisplayMetrics().widthPixels;
    	}
    }
}
