/*
 * Shows paged results of an activity search. The condition arrives as the serializable
 * "ModelSearchKey" extra: a keyword search sends only the name; otherwise only non-default city,
 * status, role and sex filters are sent. Pages hold 30 items at offset pageIndex×30. Refresh
 * resets pageIndex to 0, load more increments it, and an error decrements it. If page 0 comes back
 * empty, a hint appears and the search reruns once with a blank condition. The inner adapter
 * renders each activity as a card with price, gender, publisher, tag badges and a status icon.
 */
package com.tellania.activity.annouce;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.AnnouceListByPiazzaRequest;
import com.tellania.api.response.AnnouncesResponse;
import com.tellania.customview.CustomListView;
import com.tellania.customview.HeaderView;
import com.tellania.entity.ActivityEntity;
import com.tellania.entity.ActivitySearchEntity;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.util.DateUtils;
import net.ralrodex.frameworks.http.AsyncHttpHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchActivityActivity extends BaseActivity implements CustomListView.RefreshListener {

    /**
     * Page number; the request offset is pageIndex×30, and negative values send 0.
     */
    private int pageIndex = 0;
    List<ActivityEntity> activities;
    private ActivitySearchEntity searchCondition;
    /**
     * Ensures the blank-condition fallback search runs at most once for this screen.
     */
    private boolean fallbackSearched = false;
    private ActivityListAdapter adapter;
    private CustomListView listView;
    private static SearchActivityActivity instance;

    public static SearchActivityActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_layout);
    }

    @Override
    public void initViews() {
        instance = this;
        listView = (CustomListView) findViewById(R.id.listView);
        HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
        headerView.showBackButton();
        headerView.setTitle(R.string.activity);
        // Must be non-null, because loadActivities reads it on every request.
        searchCondition = (ActivitySearchEntity) getIntent().getSerializableExtra("ModelSearchKey");
        activities = new ArrayList<ActivityEntity>();
        // The adapter holds the same list object that onRequestSuccess clears and appends to.
        adapter = new ActivityListAdapter(activities, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SearchResultClickListener(this));
        listView.setListLoadListener(this);
        // Passing true here sets cancelled to false; refresh and load more pass false, so they set
        // it true.
        loadActivities(true);
    }

    private void loadActivities(boolean firstLoad) {
        AnnouceListByPiazzaRequest request = new AnnouceListByPiazzaRequest();
        request.setCancelled(!firstLoad);
        request.setManager(this);
        CommonParams params = AppHelper.buildUserParams();
        // e.g. pageIndex 2 sends start 60; pageIndex -1 sends 0.
        params.putIntParam("start", pageIndex >= 0 ? pageIndex * 30 : 0);
        // A non-null name turns this into a keyword search, and all other filters are skipped.
        if (searchCondition.getName() != null) {
            params.putParam("keyWord", searchCondition.getName());
        } else {
            // 0 means no filter for city, status and role; sex 2 means any, matching the adapter's
            // "not limited" label for gender 2.
            if (searchCondition.getCityCode() != 0) {
                params.putIntParam("regionCode", searchCondition.getCityCode());
            }
            if (searchCondition.getStatus() != 0) {
                params.putIntParam("status", searchCondition.getStatus());
            }
            if (searchCondition.getRole() != 0) {
                params.putIntParam("issuerType", searchCondition.getRole());
            }
            if (searchCondition.getRoleSex() != 2) {
                params.putIntParam("sex", searchCondition.getRoleSex());
            }
        }
        getRequestManager().get(request.getUrl(), params, request);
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
    protected void onRequestSuccess(AsyncHttpHandler requestHandler, PagedResponse response) {
        super.onRequestSuccess(requestHandler, response);
        // Every response on this screen is cast to AnnouncesResponse.
        List<ActivityEntity> list = ((AnnouncesResponse) response).getAnnounces();
        //重置条件
        if (pageIndex == 0) {
            // Page 0 replaces the list. An empty first page shows the search hint and reruns the
            // search once with a blank condition, with sex 2 so no sex filter is sent. Refresh and
            // load more stay off until results arrive.
            activities.clear();
            if (list == null || list.size() == 0) {
                findViewById(R.id.search_hint).setVisibility(View.VISIBLE);
                // The fallback response comes back here with pageIndex still 0. If it is also
                // empty, the hint stays and no further search runs.
                if (!fallbackSearched) {
                    fallbackSearched = true;
                    searchCondition = new ActivitySearchEntity();
                    searchCondition.setRoleSex(2);
                    loadActivities(true);
                }
                listView.setRefreshEnable(false);
                listView.setLoadMoreEnable(false);
                return;
            }
        }
        // An empty later page appends nothing and leaves pageIndex advanced, e.g. an empty page 3
        // means the next load more asks for page 4.
        if (list == null || list.size() == 0) {
            listView.finishRefresh();
            return;
        }
        // New items are appended, and the adapter is notified since it shares this list.
        activities.addAll(list);
        adapter.notifyDataSetChanged();
        listView.setLoadMoreEnable(true);
        listView.setRefreshEnable(true);
        listView.finishRefresh();
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        loadActivities(false);
    }

    @Override
    public void onLoadMore() {
        pageIndex += 1;
        loadActivities(false);
    }

    @Override
    protected void onRequestError(AsyncHttpHandler requestHandler, Throwable error) {
        super.onRequestError(requestHandler, error);
        // Undoes load more's increment. After a failed refresh, pageIndex becomes -1, so the next
        // load more asks for page 0 and that success clears the list.
        pageIndex--;
        listView.finishRefresh();
    }

    /**
     * Caches the row's child views, so binding avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        private TextView titleText;
        private TextView addressText;
        private TextView dateText;
        private TextView userCountText;
        private TextView priceText;
        private ImageView statusIcon;
        private TextView sexText;

        private TextView officialText;
        private TextView nonOfficialText;
        private TextView hotText;
        private TextView recommendText;

        private TextView bizNameText;
        private ImageView certIcon;
        private View topView;
    }

    /**
     * Renders ActivityEntity rows into biz_adapter_tem views; its list is the screen's activities.
     */
    private class ActivityListAdapter extends BaseAdapter {
        private List<ActivityEntity> activities;
        private Context context;

        public ActivityListAdapter(List<ActivityEntity> ActivityEntities, Context context) {
            activities = ActivityEntities;
            this.context = context;
        }

        @Override
        public int getCount() {
            return activities.size();
        }

        @Override
        public Object getItem(int position) {
            return activities.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View oldView, ViewGroup p) {
            ViewHolder holder;
            // A recycled view is reused only if it contains title_txt; otherwise a fresh row is
            // inflated and tagged with a new holder.
            if (oldView == null || oldView.findViewById(R.id.title_txt) == null) {
                oldView = LayoutInflater.from(context).inflate(R.layout.biz_adapter_tem, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) oldView.findViewById(R.id.title);
                holder.addressText = (TextView) oldView.findViewById(R.id.address);
                holder.dateText = (TextView) oldView.findViewById(R.id.date);
                holder.userCountText = (TextView) oldView.findViewById(R.id.user_count);
                holder.priceText = (TextView) oldView.findViewById(R.id.price);
                holder.statusIcon = (ImageView) oldView.findViewById(R.id.status);
                holder.sexText = (TextView) oldView.findViewById(R.id.sex);

                holder.bizNameText = (TextView) oldView.findViewById(R.id.biz_name);
                holder.certIcon = (ImageView) oldView.findViewById(R.id.cert_status);

                holder.officialText = (TextView) oldView.findViewById(R.id.offick);
                holder.nonOfficialText = (TextView) oldView.findViewById(R.id.no_offick);
                holder.recommendText = (TextView) oldView.findViewById(R.id.recommed);
                holder.hotText = (TextView) oldView.findViewById(R.id.hot);
                holder.topView = oldView.findViewById(R.id.top);
                oldView.setTag(holder);
            } else {
                holder = (ViewHolder) oldView.getTag();
            }
            //默认隐藏
            holder.officialText.setVisibility(View.GONE);
            // Badges are reset on each bind because a recycled row keeps the visibility set for
            // its previous item; topView is never shown by this adapter.
            holder.nonOfficialText.setVisibility(View.GONE);
            holder.hotText.setVisibility(View.GONE);
            holder.recommendText.setVisibility(View.GONE);
            holder.topView.setVisibility(View.GONE);
            ActivityEntity entity = activities.get(position);
            holder.titleText.setText(entity.getTitle());
            // Province name directly followed by city name, with no separator.
            String address = String.format("%s%s", entity.getProvinceName(), entity.getCityName());
            holder.addressText.setText(address);
            // startTime is parsed as yyyy-MM-dd HH:mm:ss and re-formatted with localized year,
            // month and day unit strings between the numbers.
            Date date = DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", entity.getStartTime());
            String dateText = DateUtils.formatDate(String.format("yyyy%sMM%sdd%s", getResources().getString(R.string.year),
                    getResources().getString(R.string.month), getResources().getString(R.string.day)), date);
            holder.dateText.setText(dateText);

            // e.g. count 3 shows the model label, "*3", then the person unit.
            holder.userCountText.setText(String.format("%s*%d%s", context.getString(R.string.model), entity.getCount(), context.getString(R.string.person_unit)));

            // priceUnit 1 uses the hourly suffix; any other value uses the daily one.
            holder.priceText.setText(entity.getPriceUnit() == 1 ? String.format("%s%s", entity.getPrice(), context.getString(R.string.hour_price_unit)) : String.
                    format("%s%s", entity.getPrice(), context.getString(R.string.day_price_unit)));

            // Gender values other than 0, 1 and 2 leave whatever text the recycled row had.
            switch (entity.getGender()) {
                case 0:
                    holder.sexText.setText(R.string.girl);
                    break;
                case 1:
                    holder.sexText.setText(R.string.boy);
                    break;
                case 2:
                    holder.sexText.setText(R.string.not_limit_gender);
                    break;
                default:
                    break;
            }

            holder.bizNameText.setText(entity.getPublisher().getName());

            // Publisher certStatus 3 shows the success icon; every other value shows no_app.
            holder.certIcon.setImageResource(entity.getPublisher().getCertStatus() == 3 ? R.drawable.sucess_app : R.drawable.no_app);

            int[] tags = entity.getTagList();
            // Each tag code turns on its badge; unknown codes are ignored, and repeated codes
            // change nothing.
            if (tags != null && tags.length > 0) {
                for (int i = 0; i < tags.length; i++) {
                    //1官方 2非官方 3推荐 4热门
                    switch (tags[i]) {
                        case 1:
                            holder.officialText.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            holder.nonOfficialText.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            holder.recommendText.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            holder.hotText.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            }

            holder.statusIcon.setVisibility(View.VISIBLE);
            // Statuses 6, 4 and 8 set their icons; any other status leaves the icon visible with
            // the image from its previous bind.
            switch (entity.getStatus()) {
                case 6:
                    holder.statusIcon.setImageResource(R.drawable.sign);
                    break;

                case 4:
                    holder.statusIcon.setImageResource(R.drawable.alread_end);
                    break;

                case 8:
                    holder.statusIcon.setImageResource(R.drawable.no_sign);
                    break;

                default:
                    break;
            }
            return oldView;
        }
    }
}
