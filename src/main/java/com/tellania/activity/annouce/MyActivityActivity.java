/*
 * Lists the current user's activities. Model users (type 1) get activities they take part in,
 * queried by modelUserId; other users get the announcements they published, filtered by user id
 * and type with showImageNum 5. The response type and list adapter both follow the request's
 * byModel flag. Pull-to-refresh reloads the whole list, and load more does nothing. The static
 * `instance`, set in onCreate and cleared in onDestroy, lets refreshIfVisible reload from outside.
 */
package com.tellania.activity.annouce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.adapter.ActivityListAdapter;
import com.tellania.activity.adapter.CreatedActivityListAdapter;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.AnnouceListRequest;
import com.tellania.api.response.ActivityListResponse;
import com.tellania.api.response.AnnounceDomainListResponse;
import com.tellania.application.MMApplication;
import com.tellania.customview.CustomListView;
import com.tellania.customview.HeaderView;
import com.tellania.entity.ActivityEntity;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.util.NetworkUtil;
import net.ralrodex.frameworks.http.AsyncHttpHandler;

import java.util.ArrayList;
import java.util.List;

public class MyActivityActivity extends BaseActivity implements AdapterView.OnItemClickListener, CustomListView.RefreshListener {

    /**
     * Its contents are replaced on every successful load and handed to a new adapter.
     */
    private List<ActivityEntity> activities;
    private CustomListView listView;
    private static MyActivityActivity instance;
    private boolean isModelMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_activity);
        instance = this;
    }

    @Override
    public void initViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
        headerView.setTitle(R.string.my_activity);
        headerView.showBackButton();
        activities = new ArrayList<ActivityEntity>();
        listView = (CustomListView) findViewById(R.id.listView);
        listView.setListLoadListener(this);
        listView.setOnItemClickListener(this);
        loadActivities(false);
    }

    private void loadActivities(boolean isRefresh) {
        UserEntity userEntity = MMApplication.getInstance().getCurrentUser();
        // Recomputed on every load; getCurrentUser must return a user here.
        isModelMode = userEntity.getUserType() == 1;

        AnnouceListRequest request = new AnnouceListRequest();
        request.setManager(this);
        // refreshIfVisible passes true; initViews and onRefresh pass false.
        request.setCancelled(isRefresh);
        request.setByModel(isModelMode);
        CommonParams params = AppHelper.buildUserParams();
        if (isModelMode) {
            params.putParam("modelUserId", userEntity.getUid());
        } else {
            params.putParam("annouce.user_id", userEntity.getUid());
            params.putIntParam("annouce.annouce_type", userEntity.getUserType());
            params.putIntParam("showImageNum", 5);
        }
        getRequestManager().get(request.getUrl(), params, request);
    }

    @Override
    protected void onRequestSuccess(AsyncHttpHandler requestHandler, PagedResponse response) {
        super.onRequestSuccess(requestHandler, response);
        if (requestHandler instanceof AnnouceListRequest
                ) {
            AnnouceListRequest request = (AnnouceListRequest) requestHandler;
            List<ActivityEntity> announceEntities = null;
            // Uses the flag stored on the request, so the cast matches the mode the request was
            // sent in.
            if (request.isByModel()) {
                announceEntities = ((ActivityListResponse) response).getActivities();
            } else {
                announceEntities = ((AnnounceDomainListResponse) response).getAnnounces();
            }

            if (announceEntities != null) {
                this.activities.clear();
                this.activities.addAll(announceEntities);
            } else {
                this.activities.clear();
            }

            // An empty result shows the no_content view, with a hint chosen by user mode.
            if (this.activities.size() > 0) {
                findViewById(R.id.no_content).setVisibility(View.GONE);
            } else {
                TextView view = (TextView) findViewById(R.id.no_hint);
                if (isModelMode) {
                    view.setText(getString(R.string.no_model_activity));
                } else {
                    view.setText(getString(R.string.no_camera));
                }
                findViewById(R.id.no_content).setVisibility(View.VISIBLE);
            }
            // A new adapter is created on each success rather than notifying the old one.
            if (request.isByModel()) {
                listView.setAdapter(new ActivityListAdapter(this, this.activities));
            } else {
                listView.setAdapter(new CreatedActivityListAdapter(this, this.activities));
            }
            listView.finishRefresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one from the list position before indexing, so position 1 opens activities[0].
        ActivityEntity entity = activities.get(position - 1);
        Intent intent = new Intent(this, ActivityDetailActivity.class);
        intent.putExtra("DetailIdKey", entity.getAid());
        // Opens the detail for this aid with request code 19.
        startActivityForResult(intent, 19);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.my_activity_page);
    }

    @Override
    public int getNetworkStatus() {
        // 0 when the network is available, 2 when it is not.
        return NetworkUtil.isNetworkAvailable(this) ? 0 : 2;
    }

    @Override
    public void onRefresh() {
        loadActivities(false);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onRequestError(AsyncHttpHandler requestHandler, Throwable error) {
        super.onRequestError(requestHandler, error);
        // Stops the refresh indicator even when the load fails.
        listView.finishRefresh();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Reloads whenever an instance exists, from onCreate until onDestroy, whether or not it is on
     * screen.
     */
    public static void refreshIfVisible() {
        if (instance != null) {
            instance.loadActivities(true);
        }
    }
}
