/*
 * Shows the signed-in user's collections in three swipeable tabs. Each tab is a page inflated from
 * the same layout, with its own CustomListView, CollectionAdapter, item list and page counter.
 * loadData sends a list request tagged with the tab index, asking for 20 entries from counter*20
 * with collectType index+1. onRequestSuccess routes the reply by that index to showList, which
 * replaces or appends items. Edit mode, toggled by the right header button, puts the current tab's
 * adapter into selection mode and shows a bottom bar whose listeners get this activity;
 * deleteItems posts a batch cancel, and its success resets that tab's counter and reloads it.
 */
package com.tellania.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.adapter.CollectionAdapter;
import com.tellania.activity.adapter.MyPagerAdapter;
import com.tellania.activity.base.BaseActivity;
import com.tellania.application.MMApplication;
import com.tellania.config.AppConfig;
import com.tellania.customview.CustomListView;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.BatchCancelCollectRequest;
import com.tellania.api.request.CollectListRequest;
import com.tellania.api.response.CollectListResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity implements CustomListView.RefreshListener {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.collect_activity);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle set in initViews so it no longer keeps a destroyed activity
		// reachable.
		instance = null;
	}

	/**
	 * Static handle to the live activity: assigned in initViews, and null before that runs and
	 * after onDestroy.
	 */
	public static CollectionActivity instance = null;

	private View modelPage, cameraManPage, bizPage;
	private CustomListView modelList, cameraManList, bizList;
	private TextView modelTab, cameraManTab, bizTab;
	TextView deleteButton;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	private int tabWidth;
	private RelativeLayout animLine;// 滑动的线
	private View bottomBar;
	private boolean editMode = false;
	/**
	 * Count of checked items shown in the delete label; refreshEditMode resets it to 0 on every
	 * mode change, and the accessors below let code outside this class read and update it.
	 */
	int selectedCount = 0;
	/**
	 * Whether select-all is on; leaving edit mode forces it false and puts the unselected drawable
	 * back on the control.
	 */
	boolean allChosen = false;
	
	TextView allChoose;
	public TextView getAllChoose() {
		return allChoose;
	}

	public void setAllChosen(boolean allChosen) {
		this.allChosen = allChosen;
	}

	public TextView getDeleteButton() {
		return deleteButton;
	}

	public int getSelectedCount() {
		return selectedCount;
	}

	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}
	/**
	 * Index 0, 1 or 2 of the visible tab; onClick, onRefresh, onLoadMore, reload and
	 * refreshEditMode act only on this tab's list and adapter.
	 */
	int currentTab = 0;

	@Override
	public void initViews() {
		instance = this;
		pager = (ViewPager) this.findViewById(R.id.pager);
		// Each tab is a third of AppConfig.screenWidth, e.g. 1080 gives 360, and the indicator
		// then moves by 360 or 720.
		tabWidth = AppConfig.screenWidth / 3;
		animLine = (RelativeLayout) this.findViewById(R.id.anim_lin);
		modelTab = (TextView) this.findViewById(R.id.model);
		cameraManTab = (TextView) this.findViewById(R.id.camera_man);
		bizTab = (TextView) this.findViewById(R.id.biz);
		deleteButton = (TextView)findViewById(R.id.delete);
		bottomBar = findViewById(R.id.bottom);
		allChoose = (TextView)findViewById(R.id.all_choose);
		

		findViewById(R.id.model_layout).setLayoutParams(
				new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		findViewById(R.id.camera_man_layout).setLayoutParams(
				new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		findViewById(R.id.biz_layout).setLayoutParams(
				new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		// The indicator line is one tab wide and 2 pixels tall, so moving it by whole tab widths
		// puts it under each tab.
		animLine.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, 2));
		List<View> listViews = new ArrayList<View>();
		LayoutInflater mInflater = LayoutInflater.from(this);
		// All three pages inflate the same layout, so each has its own listView, no_content and
		// no_hint views, which are found through the page rather than the activity.
		modelPage = mInflater.inflate(R.layout.model_charm, null);
		cameraManPage = mInflater.inflate(R.layout.model_charm, null);
		bizPage = mInflater.inflate(R.layout.model_charm, null);
		modelPage.setBackgroundColor(Color.WHITE);
		cameraManPage.setBackgroundColor(Color.WHITE);
		bizPage.setBackgroundColor(Color.WHITE);
		listViews.add(modelPage);
		listViews.add(cameraManPage);
		listViews.add(bizPage);
		adapter = new MyPagerAdapter(listViews);
		pager.setAdapter(adapter);
		// The listener copies tabWidth when it is constructed, so it must be created after
		// tabWidth is computed above.
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		modelList = (CustomListView) modelPage.findViewById(R.id.listView);
		cameraManList = (CustomListView) cameraManPage.findViewById(R.id.listView);
		bizList = (CustomListView) bizPage.findViewById(R.id.listView);
		modelList.setListLoadListener(this);
		cameraManList.setListLoadListener(this);
		bizList.setListLoadListener(this);
		modelList.setLoadMoreEnable(true);
		cameraManList.setLoadMoreEnable(true);
		bizList.setLoadMoreEnable(true);
		// Pull-to-refresh starts off and is turned on again after each showList or failed load;
		// load-more starts on.
		modelList.setRefreshEnable(false);
		cameraManList.setRefreshEnable(false);
		bizList.setRefreshEnable(false);
		// Each list is handed to its adapter, so showList changes it in place and notifies instead
		// of replacing it.
		modelItems = new ArrayList<UserEntity>();
		cameraManItems = new ArrayList<UserEntity>();
		bizItems = new ArrayList<UserEntity>();
		modelAdapter = new CollectionAdapter(modelItems, this,false);
		cameraManAdapter = new CollectionAdapter(cameraManItems, this,false);
		bizAdapter = new CollectionAdapter(bizItems, this,false);
		modelList.setAdapter(modelAdapter);
		cameraManList.setAdapter(cameraManAdapter);
		bizList.setAdapter(bizAdapter);
		// Only the first tab is fetched here; the others load the first time they are selected
		// while empty.
		loadData(currentTab);
	}

	List<UserEntity> modelItems, cameraManItems, bizItems;
	CollectionAdapter modelAdapter, cameraManAdapter, bizAdapter;
	/**
	 * Page counters per tab: the offset sent is counter*20, e.g. 2 gives start 40, and a counter
	 * of 0 makes the next result replace the list instead of appending to it.
	 */
	private int modelStart = 0, cameraManStart = 0, bizStart = 0;

	@Override
	public String getTitleText() {
		return getString(R.string.collect_page);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Both widths are fixed at construction, and doubleTabWidth uses this class's own
		 * tabWidth, e.g. 240 gives 480.
		 */
		int tabWidth = CollectionActivity.this.tabWidth, doubleTabWidth = tabWidth * 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Stays null when the selected page equals currentTab, so no slide runs; each
			// TranslateAnimation moves the line from the old tab's x offset to the new one's.
			Animation animation = null;
			switch (arg0) {
				case 0:
					if (currentTab == 1) {
						animation = new TranslateAnimation(tabWidth, 0, 0, 0);
						cameraManTab.setSelected(false);
					} else if (currentTab == 2) {
						animation = new TranslateAnimation(doubleTabWidth, 0, 0, 0);
						bizTab.setSelected(false);
					}
					modelTab.setSelected(true);
					// currentTab is updated here, before the tab's list is loaded.
					currentTab = arg0;
					// If the newly shown tab's adapter is still in selection mode, it is switched
					// off and load-more is restored.
					if(modelAdapter.getSelectionMode()){
						modelAdapter.setSelectionMode(false);
						modelList.setLoadMoreEnable(true);
						modelList.finishRefresh();
					}
					// A tab is fetched only while its list is empty, so returning to a loaded tab
					// keeps its items and counter.
					if (modelItems.isEmpty()) {
						loadData(0);
					}
					break;
				case 1:
					if (currentTab == 0) {
						animation = new TranslateAnimation(0, tabWidth, 0, 0);
						modelTab.setSelected(false);
					} else if (currentTab == 2) {
						animation = new TranslateAnimation(doubleTabWidth, tabWidth, 0, 0);
						bizTab.setSelected(false);
					}
					cameraManTab.setSelected(true);
					currentTab = arg0;
					if(cameraManAdapter.getSelectionMode()){
						cameraManAdapter.setSelectionMode(false);
						cameraManList.setLoadMoreEnable(true);
						cameraManList.finishRefresh();
					}
					if (cameraManItems.isEmpty()) {
						loadData(1);
					}
					break;
				case 2:
					if (currentTab == 0) {
						animation = new TranslateAnimation(0, doubleTabWidth, 0, 0);
						modelTab.setSelected(false);
					} else if (currentTab == 1) {
						animation = new TranslateAnimation(tabWidth, doubleTabWidth, 0, 0);
						cameraManTab.setSelected(false);
					}
					bizTab.setSelected(true);
					currentTab = arg0;
					if(bizAdapter.getSelectionMode()){
						bizAdapter.setSelectionMode(false);
						bizList.setLoadMoreEnable(true);
						bizList.finishRefresh();
					}
					if (bizItems.isEmpty()) {
						loadData(2);
					}
					break;

			}
			// setFillAfter keeps the line at its end position after the 300 ms slide, because the
			// animation does not move the view's layout.
			if (animation != null && animLine != null) {
				animation.setFillAfter(true);
				animation.setDuration(300);
				animLine.startAnimation(animation);
			}
			// Any page change ends edit mode, resetting the bar, the counts and select-all.
			editMode = false;
			refreshEditMode();
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.right:
				// refreshEditMode runs first and resets the bottom bar and counts; the switch then
				// sets up only the current tab.
				editMode = !editMode;
				refreshEditMode();
				int i = 0;
				switch(currentTab){
				case 0:
					if(editMode){
						// Entering edit mode unchecks every item, then blocks refresh and
						// load-more so the list cannot change while items are picked.
						for(i = 0; i < modelItems.size(); i++){
							modelItems.get(i).setCheck(false);
						}
						modelAdapter.setSelectionMode(true);
						modelList.setRefreshEnable(false);
						modelList.setLoadMoreEnable(false);
					} else {
						modelAdapter.setSelectionMode(false);
						// Leaving edit mode enables refresh and load-more on this tab, even though
						// initViews started with refresh off.
						modelList.setRefreshEnable(true);
						modelList.setLoadMoreEnable(true);
						modelList.finishRefresh();
					}
					break;
				case 1:
					if(editMode){
						for(i = 0; i < cameraManItems.size(); i++){
							cameraManItems.get(i).setCheck(false);
						}
						cameraManAdapter.setSelectionMode(true);
						cameraManList.setRefreshEnable(false);
						cameraManList.setLoadMoreEnable(false);
					} else {
						cameraManAdapter.setSelectionMode(false);
						cameraManList.setRefreshEnable(true);
						cameraManList.setLoadMoreEnable(true);
						cameraManList.finishRefresh();
					}
					break;
				case 2:
					if(editMode){
						for(i = 0; i < bizItems.size(); i++){
							bizItems.get(i).setCheck(false);
						}
						bizAdapter.setSelectionMode(true);
						bizList.setRefreshEnable(false);
						bizList.setLoadMoreEnable(false);
					} else {
						bizAdapter.setSelectionMode(false);
						bizList.setRefreshEnable(true);
						bizList.setLoadMoreEnable(true);
						bizList.finishRefresh();
					}
					break;
				}
				break;
			case R.id.model_layout:
				pager.setCurrentItem(0);
				break;
			case R.id.camera_man_layout:
				pager.setCurrentItem(1);
				break;
			case R.id.biz_layout:
				pager.setCurrentItem(2);
				break;
		}
	}

	/**
	 * Builds the list request for tab index; the request carries index as its page index, which
	 * onRequestSuccess and onRequestError use to pick the tab. A counter of 0 or below sends start
	 * 0, e.g. -1 after a failed first load, and collectType is index+1, so tab 2 asks for type 3.
	 */
	public void loadData(int index) {
		CollectListRequest request = new CollectListRequest();
		request.setCancelled(true);
		request.setManager(this);
		request.setPageIndex(index);

		CommonParams params = AppHelper.buildUserParams();
		params.putParam("collect.collect_from",MMApplication.getInstance().getCurrentUser().getUid());
		switch (index) {
		case 0:
			params.putIntParam("start", modelStart > 0 ? (modelStart) * 20 : 0);
			break;
		case 1:
			params.putIntParam("start", cameraManStart > 0 ? (cameraManStart) * 20 : 0);
			break;
		case 2:
			params.putIntParam("start", bizStart > 0 ? (bizStart) * 20 : 0);
			break;
		}
		params.putIntParam("size", 20);
		params.putIntParam("collectType", index + 1);

		getRequestManager().get(request.getUrl(),params, request);
	}
    
	@Override
	protected void onRequestSuccess(AsyncHttpHandler handler, PagedResponse resp) {
		super.onRequestSuccess(handler, resp);
		// List replies go to showList for the tab named by the request's page index.
		if (handler instanceof CollectListRequest) {
			switch (((CollectListRequest) handler).getPageIndex()) {
			case 0:
				showList(((CollectListResponse) resp).getCollects(), modelList, 0);
				break;
			case 1:
				showList(((CollectListResponse) resp).getCollects(), cameraManList, 1);
				break;
			case 2:
				showList(((CollectListResponse) resp).getCollects(), bizList, 2);
				break;
			}
		}else if(handler instanceof BatchCancelCollectRequest){
			// After a batch cancel succeeds, the tab named by the request's collect type restarts
			// at counter 0, edit mode ends and that tab is fetched again, so its list is rebuilt.
			switch (((BatchCancelCollectRequest) handler).getCollectType()) {
			case 0:
				modelStart = 0;
				break;
			case 1:
				cameraManStart = 0;
				break;
			case 2:
				bizStart = 0;
				break;
			}
			editMode = false;
			refreshEditMode();
			loadData(((BatchCancelCollectRequest) handler).getCollectType());
		}
	}

	@Override
	protected void onRequestError(AsyncHttpHandler handler, Throwable error) {
		super.onRequestError(handler, error);
		// A failed list load steps its counter back, e.g. 3 returns to 2 after a failed load-more,
		// so the next load-more asks for the same page again; refresh is turned on so the user can
		// retry.
		if (handler instanceof CollectListRequest) {
			switch (((CollectListRequest) handler).getPageIndex()) {
			case 0:
				modelStart--;
				modelList.finishRefresh();
				modelList.setRefreshEnable(true);
				break;
			case 1:
				cameraManStart--;
				cameraManList.finishRefresh();
				cameraManList.setRefreshEnable(true);
				break;
			case 2:
				bizStart--;
				bizList.finishRefresh();
				bizList.setRefreshEnable(true);
				break;
			}
		}else if(handler instanceof BatchCancelCollectRequest){
			// A failed batch cancel resets the tab's counter and ends edit mode, but does not
			// reload.
			switch (((BatchCancelCollectRequest) handler).getCollectType()) {
			case 0:
				modelStart = 0;
				break;
			case 1:
				cameraManStart = 0;
				break;
			case 2:
				bizStart = 0;
				break;
			}
			editMode = false;
			refreshEditMode();
		}
	}
	
	@Override
	public int getNetworkStatus() {
		return 0;
	}

	/**
	 * Merges a page of results into tab index: a counter of 0 clears the list before appending, so
	 * refreshes replace and load-more appends. A null list only turns load-more off. Afterwards
	 * refresh is on, and load-more stays on only for a full page of 20, e.g. 20 items keep it and
	 * 7 turn it off.
	 */
	public void showList(List<UserEntity> list, CustomListView listView, int index) {
		if (list == null || list.size() < 0) {// 一条数据都没有
			listView.setLoadMoreEnable(false);
		} else {
			switch (index) {
			case 0:
				if (modelStart == 0)
					modelItems.clear();
				modelItems.addAll(list);
				modelAdapter.setSelectionMode(false);
				modelAdapter.notifyDataSetChanged();
				// The no_content placeholder, with a tab-specific hint, shows when the merged list
				// is empty.
				if (modelItems.isEmpty()){
					modelPage.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
					((TextView)modelPage.findViewById(R.id.no_hint)).setText(R.string.no_model_collect);
				}else {
					modelPage.findViewById(R.id.no_content).setVisibility(View.GONE);
				}
				break;
			case 1:
				if (cameraManStart == 0)
					cameraManItems.clear();
				cameraManItems.addAll(list);
				cameraManAdapter.setSelectionMode(false);
				cameraManAdapter.notifyDataSetChanged();
				if (cameraManItems.isEmpty()){
					cameraManPage.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
					((TextView)cameraManPage.findViewById(R.id.no_hint)).setText(R.string.no_camera_collect);
				}else
					cameraManPage.findViewById(R.id.no_content).setVisibility(View.GONE);
				break;
			case 2:
				if (bizStart == 0)
					bizItems.clear();
				bizItems.addAll(list);
				bizAdapter.setSelectionMode(false);
				bizAdapter.notifyDataSetChanged();
				if (bizItems.isEmpty()){
					bizPage.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
					((TextView)bizPage.findViewById(R.id.no_hint)).setText(R.string.no_biz_collect);
				}else {
					bizPage.findViewById(R.id.no_content).setVisibility(View.GONE);
				}
				break;
			}
		}
		listView.setRefreshEnable(true);
		listView.finishRefresh();
		if (list == null || list.size() < 20) {
			listView.setLoadMoreEnable(false);
		}
	}

	@Override
	public void onRefresh() {
		switch (currentTab) {
		case 0:
			modelStart = 0;
			break;
		case 1:
			cameraManStart = 0;
			break;
		case 2:
			bizStart = 0;
			break;
		}
		loadData(currentTab);
	}

	@Override
	public void onLoadMore() {
		switch (currentTab) {
		case 0:
			modelStart++;
			break;
		case 1:
			cameraManStart++;
			break;
		case 2:
			bizStart++;
			break;
		}
		loadData(currentTab);
	}

	/**
	 * Syncs the header buttons and bottom bar with editMode; both branches set the delete label to
	 * a count of 0 and selectedCount to 0.
	 */
	private void refreshEditMode() {
		if (editMode) {
			findViewById(R.id.cancel).setVisibility(View.VISIBLE);
			findViewById(R.id.compile).setVisibility(View.GONE);
			bottomBar.setVisibility(View.VISIBLE);
			deleteButton.setText(String.format("%s(%d)", getString(R.string.delete), 0));
			selectedCount = 0;
			// New listeners are attached each time edit mode starts, each given this activity.
			allChoose.setOnClickListener(new SelectAllClickListener(this));
			deleteButton.setOnClickListener(new DeleteClickListener(this));
		} else {
			findViewById(R.id.cancel).setVisibility(View.GONE);
			findViewById(R.id.compile).setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.GONE);
			allChosen = false;
			allChoose.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.picture_unselected), null, null, null);
			deleteButton.setText(String.format("%s(%d)", getString(R.string.delete), 0));
			selectedCount = 0;
			// Only the current tab's adapter leaves selection mode here; other tabs are reset when
			// they are selected in onPageSelected.
			switch(currentTab){
			case 0:
				modelAdapter.setSelectionMode(false);
				break;
			case 1:
				cameraManAdapter.setSelectionMode(false);
				break;
			case 2:
				bizAdapter.setSelectionMode(false);
				break;
			}
		}
	}
	
	/**
	 * Posts a batch cancel of the collections in ids for the signed-in user; type is stored on the
	 * request so the reply handlers know which tab to reset and reload.
	 */
	void deleteItems(String ids, int type) {
		BatchCancelCollectRequest request = new BatchCancelCollectRequest();
		request.setCancelled(false);
		request.setManager(this);
		request.setCollectType(type);
		
		CommonParams params = AppHelper.buildUserParams();
		params.putParam("collect.collect_from",
				MMApplication.getInstance().getCurrentUser().getUid());
		params.putParam("collectToStrs", ids);

		getRequestManager().post(request.getUrl(),
				params, request);
	}
	
	/**
	 * Does the same as onRefresh, restarting the current tab from counter 0 and fetching it again,
	 * but can be called from other classes.
	 */
	public void reload(){
		switch (currentTab) {
		case 0:
			modelStart = 0;
			break;
		case 1:
			cameraManStart = 0;
			break;
		case 2:
			bizStart = 0;
			break;
		}
		loadData(currentTab);
	}
}
