/*
 * Shows the home square, built differently by user type. Guests and type-1 users get a
 * region-filterable, paged list of announced activities under banners. Other users get a fixed
 * tile header and no activity rows. initViews creates the shared list and adapter and calls
 * refreshContent, which always requests banners and then either loads the first activity page or
 * builds the header. Replies arrive in onSuccess or onRequestError, and each ends the list's
 * refresh state. pageIndex and address are shared by paging, pull-to-refresh and the region picker
 * result, and both feed requestActivities.
 */
package com.tellania.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.adapter.SquareListAdapter;
import com.tellania.activity.annouce.ActivityDetailActivity;
import com.tellania.activity.annouce.ActivitySearchActivity;
import com.tellania.activity.base.BaseActivity;
import com.tellania.activity.base.BaseFragment;
import com.tellania.api.base.CommonParams;
import com.tellania.api.request.AnnouceListByPiazzaRequest;
import com.tellania.api.request.BannerFormalRequest;
import com.tellania.api.response.AnnouncesResponse;
import com.tellania.api.response.BannerListResponse;
import com.tellania.application.MMApplication;
import com.tellania.config.AppConfig;
import com.tellania.customview.CustomListView;
import com.tellania.customview.HeaderView;
import com.tellania.dialog2.BaseAlertDialog;
import com.tellania.entity.ActivityEntity;
import com.tellania.entity.AddressEntity;
import com.tellania.entity.BannerEntity;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import java.util.ArrayList;
import java.util.List;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class SquareFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		CustomListView.RefreshListener, HeaderView.HeaderListener {

	private CustomListView listView;
	private HeaderView headerView;
	private HeaderView homeHeaderView;
	private SquareListAdapter adapter;
	BaseActivity activity;
	private AddressEntity address;

	/**
	 * Zero-based page number with 20 items per page, so page 2 asks for start 40. It goes back to
	 * 0 whenever the list reloads from the top.
	 */
	private int pageIndex = 0;

	/**
	 * Shared with the adapter and cleared or filled in place, so the adapter keeps seeing the same
	 * list.
	 */
	private List<ActivityEntity> activityList;
	private List<BannerEntity> bannerList;

	/**
	 * Cached single instance, cleared in onDestroy so that the next getInstance builds a new
	 * fragment.
	 */
	private static SquareFragment instance;

	public static SquareFragment getInstance() {
		if (instance == null) {
			instance = new SquareFragment();
		}

		return instance;
	}

	public AddressEntity getAddress() {
		return address;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every request here goes through this activity's getRequestManager, and the activity is
		// set as each request's manager.
		activity = (BaseActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here and not in onCreateView because initViews uses getView(), which
		// only returns the layout after onCreateView has returned.
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.common_list_activity,
				container, false);
		return layout;
	}

	public void initViews() {
		headerView = (HeaderView) getView().findViewById(R.id.headerView);
		headerView.setTitle(R.string.home);
		homeHeaderView = (HeaderView) getView().findViewById(
				R.id.home_headerView);
		homeHeaderView.setTitle(R.string.home);
		listView = (CustomListView) getView().findViewById(R.id.listView);
		listView.setListLoadListener(this);

		activityList = new ArrayList<ActivityEntity>();
		adapter = new SquareListAdapter(activity, activityList, null);
		listView.setAdapter(adapter);
		refreshContent();

	}

	private void refreshContent() {
		requestBanners();

		UserEntity user = MMApplication.getInstance().getCurrentUser();
		// A null user (not logged in) is treated like a type-1 user and gets the activity feed
		// with region filter and search; every other type gets the tile header.
		if (user == null || user.getUserType() == 1) {
			headerView.setVisibility(View.VISIBLE);
			homeHeaderView.setVisibility(View.GONE);
			headerView.setHeaderListener(this);
			headerView.setRightImage(R.xml.search_condition_selector);
			headerView.setLeftDrawable(activity.getResources().getDrawable(
					R.drawable.address_right));
			headerView.setLeftText(getString(R.string.no_filter));
			// The region filter is reset on every full refresh, matching the "no filter" label set
			// just above.
			address = null;
			adapter.setHeaderView((View) null);
			listView.setOnItemClickListener(this);
			// false goes to the request's setCancelled here, while onRefresh and onLoadMore pass
			// true.
			requestActivities(false);
			listView.setListLoadListener(this);
		} else {
			headerView.setVisibility(View.GONE);
			homeHeaderView.setVisibility(View.VISIBLE);
			// These users have no paged feed, so load-more is turned off.
			listView.setLoadMoreEnable(false);
			View headerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.biz_home_layout, null);
			int margin = (int) getResources().getDimension(
					R.dimen.home_item_margin);
			// two tiles side by side, separated and framed by margins
			int width = (AppConfig.screenWidth - margin * 3) / 2;
			// Tiles are half as tall as they are wide; screenWidth 1080 and margin 20 give width
			// (1080 - 60) / 2 = 510, so each tile is 510 by 255.
			LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(width, width / 2);
			// Half a margin on each inner side adds up to one full margin between the two tiles.
			leftLayoutParams.setMargins(0, 0, margin / 2, 0);
			headerView.findViewById(R.id.my_activity_layout).setLayoutParams(
					leftLayoutParams);
			LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(width, width / 2);
			rightLayoutParams.setMargins(margin / 2, 0, 0, 0);
			headerView.findViewById(R.id.model_express_layout)
					.setLayoutParams(rightLayoutParams);
			headerView.findViewById(R.id.model_express_layout)
					.setOnClickListener(clickListener);
			headerView.findViewById(R.id.my_activity_layout).setOnClickListener(
					clickListener);
			headerView.findViewById(R.id.create_activity_layout)
					.setOnClickListener(clickListener);
			headerView.findViewById(R.id.cert_layout).setOnClickListener(
					clickListener);
			headerView.findViewById(R.id.guide_layout).setOnClickListener(
					clickListener);
			TextView certTitle = (TextView) headerView
					.findViewById(R.id.cert_title_txt);
			TextView guideTitle = (TextView) headerView
					.findViewById(R.id.guide_txt);

			int certTitleId = R.string.biz_cert;
			int guideTitleId = R.string.biz_guide;
			// Type 2 gets the cameraman titles; every other user on this branch keeps the business
			// titles.
			if (user.getUserType() == 2) {
				certTitleId = R.string.cameraman_cert;
				guideTitleId = R.string.cameraman_guide;
			}
			certTitle.setText(certTitleId);
			guideTitle.setText(guideTitleId);

			// The header tiles take their clicks through clickListener, so list item clicks are
			// switched off.
			listView.setOnItemClickListener(null);
			adapter.setHeaderView(headerView);
			activityList.clear();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Asks for type-1 banners for the current user type, sending user_type 0 when nobody is logged
	 * in; the reply is handled in onSuccess.
	 */
	private void requestBanners() {
		BannerFormalRequest request = new BannerFormalRequest();
		request.setCancelled(true);
		request.setBannerType(1);
		request.setManager(activity);
		CommonParams params = AppHelper.buildUserParams();
		params.putIntParam("banner_type", 1);
		UserEntity user = MMApplication.getInstance().getCurrentUser();
		if (user != null) {
			params.putIntParam("user_type", user.getUserType());
		} else {
			params.putIntParam("user_type", 0);
		}
		activity.getRequestManager().get(request.getUrl(), params, request);
	}

	private void requestActivities(boolean silent) {
		AnnouceListByPiazzaRequest request = new AnnouceListByPiazzaRequest();
		request.setManager(activity);
		request.setCancelled(silent);
		CommonParams params = AppHelper.buildUserParams();
		params.putIntParam("size", 20);
		// start is the item offset, pageIndex times 20, held at 0 if pageIndex is negative.
		params.putIntParam("start", pageIndex < 0 ? 0 : pageIndex * 20);
		UserEntity user = MMApplication.getInstance().getCurrentUser();
		if (user != null) {
			params.putParam("modelUserId", user.getUid());
		}
		// regionCode is sent only after a region has been picked in AddressActivity; without it no
		// region is passed.
		if (address != null) {
			params.putIntParam("regionCode", address.getCode());
		}
		activity.getRequestManager().get(request.getUrl(), params, request);
	}

	private void showActivities(AnnouncesResponse response) {
		List<ActivityEntity> targetList = response.getAnnounces();
		// Page 0 replaces the list and later pages append to it.
		if (pageIndex == 0) {
			activityList.clear();
		}

		boolean hasContent = targetList != null && targetList.size() > 0;
		if (hasContent) {
			activityList.addAll(targetList);
			// A full page of 20 keeps load-more on and a shorter page turns it off. A null or
			// empty page leaves the load-more state as it was.
			listView.setLoadMoreEnable(targetList.size() == 20 ? true : false);
		}
		adapter.notifyDataSetChanged();
		listView.finishRefresh();
	}

	@Override
	public void onSuccess(AsyncHttpHandler request, XXBaseResponse response) {
		if (request instanceof AnnouceListByPiazzaRequest) {
			AnnouncesResponse ar = (AnnouncesResponse) response;
			showActivities(ar);
		} else if (request instanceof BannerFormalRequest) {
			// Banner replies of type 2 are ignored; requestBanners here only asks for type 1.
			if (((BannerFormalRequest) request).getBannerType() == 2) {
				return;
			}
			BannerListResponse blResponse = (BannerListResponse) response;
			bannerList = blResponse.getBanners();
			adapter.setBannerList(bannerList);
			adapter.notifyDataSetChanged();
			listView.finishRefresh();
		}
	}

	@Override
	public void onRequestError(AsyncHttpHandler request, Throwable e) {
		// Either failing request only ends the refresh indicator, and the list keeps what it
		// already shows.
		if (request instanceof AnnouceListByPiazzaRequest) {
			listView.finishRefresh();
		} else if (request instanceof BannerFormalRequest) {
			listView.finishRefresh();
		}
	}

	@Override
	public void onFinish(AsyncHttpHandler request) {

	}

	@Override
	public void onPositive(BaseAlertDialog dialog) {

	}

	@Override
	public void onNegative(BaseAlertDialog dialog) {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onLeftClick() {
		Intent intent = new Intent(activity, AddressActivity.class);
		// 27 is the request code that onActivityResult matches for the region picker.
		startActivityForResult(intent, 27);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 27: {
				// The picker returns an AddressEntity in which a null name means no filter. Going
				// from none to none does nothing. None to a name, a name to none, or one name to a
				// different name each sets the label, stores the new filter, goes back to page 0
				// and reloads. Picking the same name again does nothing.
				AddressEntity entity = (AddressEntity) data
						.getSerializableExtra("AddressKey");
				if (this.address == null && entity.getName() == null) {
					break;
				}
				if (this.address == null && (entity.getName() != null)) {
					headerView.setLeftText(entity.getName());
					this.address = entity;
					pageIndex = 0;
					requestActivities(false);
				} else if (this.address != null && entity.getName() == null) {
					headerView.setLeftText(getString(R.string.no_filter));
					this.address = null;
					pageIndex = 0;
					requestActivities(false);
				} else if (this.address != null
						&& !this.address.getName().equals(entity.getName())) {
					headerView.setLeftText(entity.getName());
					this.address = entity;
					pageIndex = 0;
					requestActivities(false);
				}
			}
				break;

			default:
				break;
			}

		}
	}

	@Override
	public void onRightClick() {
		AppHelper.openActivity(activity, ActivitySearchActivity.class);
	}

	@Override
	public void refresh() {
		// refresh rebuilds everything, including the header chosen by user type, while onRefresh
		// only reloads data.
		this.pageIndex = 0;
		refreshContent();
	}

	@Override
	public void onRefresh() {
		this.pageIndex = 0;
		requestBanners();
		UserEntity user = MMApplication.getInstance().getCurrentUser();
		// Only users with the activity feed reload activities; the others refresh banners only.
		if (user == null || user.getUserType() == 1) {
			requestActivities(true);
		}
	}

	@Override
	public void onLoadMore() {
		UserEntity user = MMApplication.getInstance().getCurrentUser();
		if (user == null || user.getUserType() == 1) {
			// The page is advanced before the request, so the first load-more asks for start 20.
			this.pageIndex++;
			requestActivities(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		UserEntity user = MMApplication.getInstance().getCurrentUser();
		if (user == null || user.getUserType() == 1) {
			// Page analytics start under a name picked by user type: the model page for null or
			// type 1, the business page for type 3, and the cameraman page otherwise. onPause ends
			// the same name.
			com.umeng.analytics.MobclickAgent.onPageStart(getString(R.string.model_square_page));
		} else {
			if (user.getUserType() == 3) {
				com.umeng.analytics.MobclickAgent.onPageStart(getString(R.string.biz_square_page));
			} else {
				com.umeng.analytics.MobclickAgent.onPageStart(getString(R.string.camera_square_page));
			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		UserEntity user = MMApplication.getInstance().getCurrentUser();
		if (user == null || user.getUserType() == 1) {
			com.umeng.analytics.MobclickAgent.onPageEnd(getString(R.string.model_square_page));
		} else {
			if (user.getUserType() == 3) {
				com.umeng.analytics.MobclickAgent.onPageEnd(getString(R.string.biz_square_page));
			} else {
				com.umeng.analytics.MobclickAgent.onPageEnd(getString(R.string.camera_square_page));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,
			long id) {
		// skip the list header and, when banners are shown, the banner row
		position = position - 1;
		// With banners shown, list position 2 becomes index 0 in activityList.
		if (bannerList != null && bannerList.size() > 0) {
			position = position - 1;
		}
		if (!activityList.isEmpty()) {
			ActivityEntity activity = activityList.get(position);
			Intent intent = new Intent(this.activity,
					ActivityDetailActivity.class);
			// The detail screen reads the activity id under DetailIdKey; request code 20 has no
			// case in onActivityResult here.
			intent.putExtra("DetailIdKey", activity.getAid());
			startActivityForResult(intent, 20);
		}
	}

	/**
	 * Takes clicks on the tiles of the header built in refreshContent.
	 */
	private View.OnClickListener clickListener = new SquareClickListener(this);

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clearing the cached instance keeps getInstance from returning a destroyed fragment.
		instance = null;
	}
}
