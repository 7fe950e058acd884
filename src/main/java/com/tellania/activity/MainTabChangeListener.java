/*
 * Forwards each tab change from the main activity's TabHost to the activity's selectTab, passing
 * the new tab's id.
 */
package com.tellania.activity;

import android.widget.TabHost;

class MainTabChangeListener implements TabHost.OnTabChangeListener {

    final MainActivity activity;

    MainTabChangeListener(final MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onTabChanged(final String tabId) {
        this.activity.selectTab(tabId);
    }
}
