/*
 * Shows the results of a user search, for models when userType is 1 and for cameramen otherwise,
 * spread over up to four tabs (all, certified, new, popular). Each tab has its own list, adapter,
 * view and page counter. Requests carry the tab number that issued them, so onRequestSuccess fills
 * the list of that tab, and pages of 20 are fetched from offset page × 20. Refresh resets a tab's
 * page, load-more advances it and an error steps it back. If the first page of the all tab comes
 * back empty, a single fallback search runs with a fresh condition and a hint is shown.
 */
package com.tellania.activity.model;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.adapter.UserListAdapter;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.CameramanListRequest;
import com.tellania.api.request.ToModelListRequest;
import com.tellania.api.response.CameraManListResponse;
import com.tellania.api.response.ModelListResponse;
import com.tellania.customview.CustomListView;
import com.tellania.customview.HeaderView;
import com.tellania.entity.CameraManEntity;
import com.tellania.entity.ModelEntity;
import com.tellania.entity.UserEntity;
import com.tellania.entity.UserSearchEntity;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.http.AsyncHttpHandler;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements CustomListView.RefreshListener {
	private List<UserEntity> allUsers;
	private List<UserEntity> certUsers;
	private List<UserEntity> newUsers;
	private List<UserEntity> popularUsers;
	private UserListAdapter allAdapter;
	private UserListAdapter certAdapter;
	private UserListAdapter newAdapter;
	private UserListAdapter popularAdapter;
	private CustomListView allModelList;
	private CustomListView certModelList;
	private CustomListView newModelList;
	private CustomListView popularList;
	/**
	 * Comes from the "ModelSearchKey" extra. The one-time fallback in onRequestSuccess replaces
	 * it, so every later request on any tab uses the fallback condition.
	 */
	private UserSearchEntity searchCondition;
	private int currentTab = 1;// 1全部，2认证，3新人，4人气
	/**
	 * Each page counter is the index of the last page requested for its tab. The start offset is
	 * page × 20, and a negative value is sent as 0.
	 */
	private int allPage;// 全部
	private int certPage;// 认证
	private int newPage = 0;// 新人
	private int popularPage;// 人气
	private View bottomView;
	/**
	 * Also decides which tabs exist: the popular tab is hidden for cameramen, because
	 * loadCameraMen has no case 4.
	 */
	private int userType;// 1模特，否则摄影师
	/**
	 * Makes the empty-result fallback run at most once for the life of the activity.
	 */
	private boolean fallbackLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_model_activity);
	}

	@Override
	public void initViews() {
		searchCondition = (UserSearchEntity) getIntent()
				.getSerializableExtra("ModelSearchKey");
		userType = getIntent().getIntExtra("userTypeKey", 0);
		allUsers = new ArrayList<UserEntity>();
		allAdapter = new UserListAdapter(this,allUsers);
		certUsers = new ArrayList<UserEntity>();
		certAdapter = new UserListAdapter(this,certUsers);
		popularUsers = new ArrayList<UserEntity>();
		popularAdapter = new UserListAdapter(this,popularUsers);
		newUsers = new ArrayList<UserEntity>();
		newAdapter = new UserListAdapter(this,newUsers);
		allModelList = (CustomListView) findViewById(R.id.all_model_list);
		certModelList = (CustomListView) findViewById(R.id.cer_model_list);
		popularList = (CustomListView) findViewById(R.id.popular_list);
		newModelList = (CustomListView) findViewById(R.id.new_model_list);
		bottomView = findViewById(R.id.bottom);
		allModelList.setAdapter(allAdapter);
		certModelList.setAdapter(certAdapter);
		popularList.setAdapter(popularAdapter);
		newModelList.setAdapter(newAdapter);
		allModelList.setListLoadListener(this);
		certModelList.setListLoadListener(this);
		popularList.setListLoadListener(this);
		newModelList.setListLoadListener(this);
		allModelList.setRefreshEnable(true);
		certModelList.setRefreshEnable(true);
		popularList.setRefreshEnable(true);
		newModelList.setRefreshEnable(true);
		// Highlights the all tab at start. Only this tab is loaded here; the others load when
		// first opened.
		selectTab(currentTab);
		if (userType == 1) {
			loadFirstPage(true);
		} else {
			findViewById(R.id.popular).setVisibility(View.GONE);
			loadCameraManFirstPage(true);
		}
		HeaderView header = (HeaderView) findViewById(R.id.headerView);
		header.showBackButton();
		header.setTitle(R.string.tab_find);
	}

	@Override
	public String getTitleText() {
		return null;
	}

	private void loadModels(int pageSize, boolean isFirst) {
		ToModelListRequest request = new ToModelListRequest();
		request.setCancelled(!isFirst);
		request.setManager(this);
		// The tab number goes with the request, so a response that arrives after a tab switch
		// still fills the list that asked for it.
		request.setListType(currentTab);
		CommonParams params = AppHelper.buildUserParams();
		params.putIntParam("retrieveType", currentTab);
		switch (currentTab) {
		case 1:
			// For example, allPage 2 gives start 40. allPage -1, left by a failed first page,
			// gives start 0.
			params.putIntParam("start", allPage >= 0 ? allPage * 20 : 0);
			break;
		case 2:
			params.putIntParam("start", certPage >= 0 ? certPage * 20 : 0);
			break;
		case 3:
			params.putIntParam("start", newPage >= 0 ? newPage * 20 : 0);
			break;
		case 4:
			params.putIntParam("start", popularPage >= 0 ? popularPage * 20 : 0);
			break;
		}
		// A pageSize of 0 means the default of 20; the fallback asks for 10.
		params.putIntParam("size", pageSize == 0 ? 20 : pageSize);
		// A name search sends only the nick and ignores every other filter. Otherwise sex is
		// always sent, and each range bound is sent only when it is non-zero.
		if (searchCondition.getName() != null) {
			params.putParam("nick", searchCondition.getName());
		} else {
			params.putIntParam("sex", searchCondition.getSex());
			if (searchCondition.getRegionCode() != 0) {
				params.putIntParam("regionCode", searchCondition.getRegionCode());
			}
			if (searchCondition.getMaxHeight() != 0) {
				params.putIntParam("maxHeight", searchCondition.getMaxHeight());
			}
			if (searchCondition.getMinHeight() != 0) {
				params.putIntParam("minHeight", searchCondition.getMinHeight());
			}
			if (searchCondition.getMaxBust() != 0) {
				params.putIntParam("maxChest", searchCondition.getMaxBust());
			}
			if (searchCondition.getMinBust() != 0) {
				params.putIntParam("minChest", searchCondition.getMinBust());
			}
			if (searchCondition.getMaxWaist() != 0) {
				params.putIntParam("maxWaist", searchCondition.getMaxWaist());
			}
			if (searchCondition.getMinWaist() != 0) {
				params.putIntParam("minWaist", searchCondition.getMinWaist());
			}
			if (searchCondition.getMaxHipline() != 0) {
				params.putIntParam("maxHip", searchCondition.getMaxHipline());
			}
			if (searchCondition.getMinHipline() != 0) {
				params.putIntParam("minHip", searchCondition.getMinHipline());
			}
			if (searchCondition.getMaxWeight() != 0) {
				params.putIntParam("maxWeight", searchCondition.getMaxWeight());
			}
			if (searchCondition.getMinWeight() != 0) {
				params.putIntParam("minWeight", searchCondition.getMinWeight());
			}
			if (searchCondition.getModelLabel() != 0) {
				params.putIntParam("label", searchCondition.getModelLabel());
			}
			if (searchCondition.getModelType() != 0) {
				params.putIntParam("type", searchCondition.getModelType());
			}
		}

		getRequestManager().get(request.getUrl(), params, request);
	}

	private void loadFirstPage(boolean isFirst) {
		loadModels(0, isFirst);
	}

	private void loadCameraManFirstPage(boolean isFirst) {
		loadCameraMen(0, isFirst);
	}

	private void loadCameraMen(int pageSize, boolean isFirst) {
		CameramanListRequest request = new CameramanListRequest();
		request.setCancelled(!isFirst);
		request.setManager(this);
		// setPage carries the tab number, not a page index; onRequestSuccess switches on it as it
		// does on getListType.
		request.setPage(currentTab);
		CommonParams params = AppHelper.buildUserParams();
		params.putIntParam("retrieveType", currentTab);
		// There is no case 4 here, because the popular tab is hidden for cameramen; a tab outside
		// 1 to 3 would send no start.
		switch (currentTab) {
		case 1:
			params.putIntParam("start", allPage >= 0 ? allPage * 20 : 0);
			break;
		case 2:
			params.putIntParam("start", certPage >= 0 ? certPage * 20 : 0);
			break;
		case 3:
			params.putIntParam("start", newPage >= 0 ? newPage * 20 : 0);
			break;
		}
		params.putIntParam("size", pageSize == 0 ? 20 : pageSize);
		if (searchCondition.getName() != null) {
			params.putParam("nick", searchCondition.getName());
		} else {
			if (searchCondition.getMaxAge() != 0) {
				params.putIntParam("maxPhotoAge", searchCondition.getMaxAge());
			}
			if (searchCondition.getMinAge() != 0) {
				params.putIntParam("minPhotoAge", searchCondition.getMinAge());
			}
			params.putIntParam("sex", searchCondition.getSex());
			if (searchCondition.getRegionCode() != 0) {
				params.putIntParam("regionCode", searchCondition.getRegionCode());
			}
			if (searchCondition.getModelType() != 0) {// 摄影师擅长的类型和模特类型一致
				params.putIntParam("photoSpecial", searchCondition.getModelType());
			}
		}
		getRequestManager().get(request.getUrl(), params, request);
	}

	@Override
	protected void onRequestSuccess(AsyncHttpHandler networkRequest, PagedResponse pagedResponse) {
		super.onRequestSuccess(networkRequest, pagedResponse);
		if (networkRequest instanceof ToModelListRequest) {
			List<ModelEntity> searchModels = ((ModelListResponse) pagedResponse)
					.getModelList();
			switch (((ToModelListRequest) networkRequest).getListType()) {
			case 1:
				// A page counter of 0 means a first page or a refresh, so the list is cleared
				// before new entries are appended.
				if (allPage == 0) {
					allUsers.clear();
					// Example: the first page of the all tab is empty and no fallback has run yet.
					// The fallback flag is set, the condition becomes a fresh entity with sex 2,
					// and 10 entries are requested. The break skips appendModels, so the list
					// stays cleared. The fallback response returns with tab 1 and allPage still 0,
					// and it is appended even if it is empty, because the flag is now set.
					if ((searchModels == null || searchModels.size() == 0) && !fallbackLoaded) {
						fallbackLoaded = true;
						bottomView.setVisibility(View.GONE);
						searchCondition = new UserSearchEntity();
						searchCondition
								.setSex(2);
						loadModels(10, false);
						TextView tv = (TextView) findViewById(R.id.search_hint);
						tv.setVisibility(View.VISIBLE);
						tv.setText(R.string.no_model_search_hint);
						// Load-more and refresh are turned off for the all list while the fallback
						// results are shown. An error on this tab turns refresh back on.
						allModelList.setLoadMoreEnable(false);
						allModelList.setRefreshEnable(false);
						break;
					}
				}
				appendModels(allModelList, allAdapter, allUsers, searchModels);
				break;
			case 2:
				if (certPage == 0) {
					certUsers.clear();
				}
				appendModels(certModelList, certAdapter, certUsers, searchModels);
				break;
			case 3:
				if (newPage == 0) {
					newUsers.clear();
				}
				appendModels(newModelList, newAdapter, newUsers, searchModels);
				break;
			case 4:
				if (popularPage == 0) {
					popularUsers.clear();
				}
				appendModels(popularList, popularAdapter, popularUsers,
						searchModels);
				break;
			}
		} else if (networkRequest instanceof CameramanListRequest) {
			List<CameraManEntity> searchMen = ((CameraManListResponse) pagedResponse)
					.getCameraMen();
			// The tab number is read back through getPage, because setPage stored it on the
			// request.
			switch (((CameramanListRequest) networkRequest).getPage()) {
			case 1:
				if (allPage == 0) {
					allUsers.clear();
					if ((searchMen == null || searchMen.isEmpty()) && !fallbackLoaded) {
						fallbackLoaded = true;
						bottomView.setVisibility(View.GONE);
						// The cameraman fallback uses a fresh condition with sex 2, as the model
						// one does.
						searchCondition = new UserSearchEntity();
						searchCondition.setSex(2);
						loadCameraMen(10, false);
						TextView tv = (TextView) findViewById(R.id.search_hint);
						tv.setVisibility(View.VISIBLE);
						tv.setText(R.string.no_camera_man_search_hint);
						allModelList.setLoadMoreEnable(false);
						allModelList.setRefreshEnable(false);
						break;
					}
				}
				appendCameraMen(allModelList, allAdapter, allUsers, searchMen);
				break;
			case 2:
				if (certPage == 0) {
					certUsers.clear();
				}
				appendCameraMen(certModelList, certAdapter, certUsers,
						searchMen);
				break;
			case 3:
				if (newPage == 0) {
					newUsers.clear();
				}
				appendCameraMen(newModelList, newAdapter, newUsers, searchMen);
				break;
			}
		}
	}

	@Override
	protected void onRequestError(AsyncHttpHandler networkRequest, Throwable t) {
		super.onRequestError(networkRequest, t);
		// The counter of the tab shown now is stepped back, undoing the increment from onLoadMore.
		// A failed first page leaves it at -1, which the loaders send as start 0.
		switch (currentTab) {
		case 1:
			allPage--;
			allModelList.finishRefresh();
			allModelList.setRefreshEnable(true);
			break;
		case 2:
			certPage--;
			certModelList.finishRefresh();
			certModelList.setRefreshEnable(true);
			break;
		case 3:
			newPage--;
			newModelList.finishRefresh();
			newModelList.setRefreshEnable(true);
			break;
		case 4:
			popularPage--;
			popularList.finishRefresh();
			popularList.setRefreshEnable(true);
			break;
		}

	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}

	private void appendModels(CustomListView listView, UserListAdapter adapter,
			List<UserEntity> models, List<ModelEntity> searchModels) {
		// A null result appends nothing. A page with fewer than 20 entries turns load-more off,
		// while a null page leaves it on.
		if (searchModels != null) models.addAll(searchModels);
		adapter.notifyDataSetChanged();
		if (searchModels != null && searchModels.size() < 20) {
			listView.setLoadMoreEnable(false);
		} else {
			listView.setLoadMoreEnable(true);
		}
		listView.finishRefresh();
	}

	private void appendCameraMen(CustomListView listView,
			UserListAdapter adapter, List<UserEntity> users,
			List<CameraManEntity> searchModels) {
		if (searchModels != null) users.addAll(searchModels);
		adapter.notifyDataSetChanged();
		if (searchModels != null && searchModels.size() < 20) {
			listView.setLoadMoreEnable(false);
		} else {
			listView.setLoadMoreEnable(true);
		}
		listView.finishRefresh();
	}

	/**
	 * A tab loads only when its list is empty, so switching back to it keeps the entries already
	 * shown. The all tab is never reloaded here, because initViews loads it. The popular branch
	 * always loads models, since its button is hidden for cameramen.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cert:
			currentTab = 2;
			if (certUsers.isEmpty()) {
				if (userType == 1) {
					loadFirstPage(true);
				} else {
					loadCameraManFirstPage(true);
				}
			}
			allModelList.setVisibility(View.GONE);
			certModelList.setVisibility(View.VISIBLE);
			popularList.setVisibility(View.GONE);
			newModelList.setVisibility(View.GONE);
			selectTab(2);
			break;
		case R.id.all:
			currentTab = 1;
			allModelList.setVisibility(View.VISIBLE);
			certModelList.setVisibility(View.GONE);
			popularList.setVisibility(View.GONE);
			newModelList.setVisibility(View.GONE);
			selectTab(1);
			break;
		case R.id.popular:
			currentTab = 4;
			if (popularUsers.isEmpty()) {
				loadFirstPage(true);
			}
			allModelList.setVisibility(View.GONE);
			certModelList.setVisibility(View.GONE);
			popularList.setVisibility(View.VISIBLE);
			newModelList.setVisibility(View.GONE);
			// selectTab numbers tabs differently from currentTab: 3 highlights popular and 4
			// highlights new.
			selectTab(3);
			break;
		case R.id.new_model:
			currentTab = 3;
			if (newUsers.isEmpty()) {
				if (userType == 1) {
					loadFirstPage(true);
				} else {
					loadCameraManFirstPage(true);
				}
			}
			allModelList.setVisibility(View.GONE);
			certModelList.setVisibility(View.GONE);
			popularList.setVisibility(View.GONE);
			newModelList.setVisibility(View.VISIBLE);
			selectTab(4);
			break;
		default:
			break;
		}
	}

	/**
	 * The argument is a highlight index, 1 all, 2 certified, 3 popular and 4 new, and not a
	 * currentTab value.
	 */
	private void selectTab(int currentTab) {
		findViewById(R.id.all_image).setSelected(currentTab == 1);
		findViewById(R.id.all_text).setSelected(currentTab == 1);
		findViewById(R.id.cert_image).setSelected(currentTab == 2);
		findViewById(R.id.cert_text).setSelected(currentTab == 2);
		findViewById(R.id.popular_image).setSelected(currentTab == 3);
		findViewById(R.id.popular_text).setSelected(currentTab == 3);
		findViewById(R.id.new_image).setSelected(currentTab == 4);
		findViewById(R.id.new_text).setSelected(currentTab == 4);
	}

	@Override
	public void onRefresh() {
		// Setting the page to 0 makes the response handler clear the list before appending page 0
		// again.
		switch (currentTab) {
		case 1:
			allPage = 0;
			break;
		case 2:
			certPage = 0;
			break;
		case 3:
			newPage = 0;
			break;
		case 4:
			popularPage = 0;
			break;
		}
		if (userType == 1) {
			loadFirstPage(false);
		} else {
			loadCameraManFirstPage(false);
		}

	}

	@Override
	public void onLoadMore() {
		// The counter is increased before the request. For example, certPage 0 becomes 1 and the
		// request uses start 20.
		switch (currentTab) {
		case 1:
			allPage++;
			break;
		case 2:
			certPage++;
			break;
		case 3:
			newPage++;
			break;
		case 4:
			popularPage++;
			break;
		}
		if (userType == 1) {
			loadFirstPage(false);
		} else {
			loadCameraManFirstPage(false);
		}

	}

}
