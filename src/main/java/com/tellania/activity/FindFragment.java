/*
 * Loads and pages the Find tab's two lists through request objects sent by the host's request
 * manager, and takes their results back through onSuccess and onRequestError. Each list keeps its
 * own page counter. A load sends start = pageSize × page, and a success on page 0 replaces the
 * list while later pages append to it. Tapping a tab in onClick sets isModelTab, which then
 * decides which list a pull-to-refresh, load-more, search or error acts on. Picking a region
 * resets both counters and reloads both lists, and refresh() clears the region and reloads
 * everything.
 */
package com.tellania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.adapter.ModelFindAdapter;
import com.tellania.activity.base.BaseActivity;
import com.tellania.activity.base.BaseFragment;
import com.tellania.activity.cameraman.CameraManSearchActivity;
import com.tellania.activity.model.ModelSearchActivity;
import com.tellania.activity.model.SearchResultActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.request.BannerFormalRequest;
import com.tellania.api.request.CameramanListRequest;
import com.tellania.api.request.ModelTypesRequest;
import com.tellania.api.request.PhotoTypesRequest;
import com.tellania.api.request.ToModelListRequest;
import com.tellania.api.response.BannerListResponse;
import com.tellania.api.response.CameraManListResponse;
import com.tellania.api.response.ModelListResponse;
import com.tellania.application.MMApplication;
import com.tellania.customview.CustomListView;
import com.tellania.dialog2.BaseAlertDialog;
import com.tellania.entity.AddressEntity;
import com.tellania.entity.BannerEntity;
import com.tellania.entity.CameraManEntity;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.ModelEntity;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * Backs the Find tab: two paged lists (models and camera men) that share one page size, one region
 * filter and one banner list. The list whose tab is visible receives refresh, load-more and
 * failure events. MainActivity forwards every request result to all fragments, so onSuccess
 * must filter by handler type.
 */
public class FindFragment extends BaseFragment implements
		View.OnClickListener, CustomListView.RefreshListener {

	private TextView cityText;
	private ImageButton searchButton;
	private TextView modelTab;
	private TextView cameraManTab;
	private ImageView titleBottom;
	private BaseActivity activity;
	private AddressEntity address;
	private CustomListView modelList;
    private CustomListView cameraManList;
	private List<UserEntity> modelEntities;
	private List<UserEntity> cameraManEntities;
	private ModelFindAdapter modelAdapter;
    private ModelFindAdapter cameraManAdapter;
	/**
	 * Items asked for per page and the step for the start offset: page 2 asks for start 42 with
	 * size 21.
	 */
	private final int pageSize = 21;
	/**
	 * Zero-based page of the model list. onLoadMore raises it, the refresh paths reset it to 0,
	 * and a failed model load lowers it by one.
	 */
	private int modelPage = 0;
	private int cameraManPage = 0;
	/**
	 * Starts true to match the model tab that initViews marks as selected.
	 */
	private boolean isModelTab = true;
	private List<CommonTypeEntity> commonTypes;
    private List<BannerEntity> bannerEntities;
	private static FindFragment sInstance;

	/**
	 * Creates one shared instance on first call. MainActivity takes this instance for its second
	 * tab, so list data and paging state stay with it across MainActivity recreations for as long
	 * as the static field holds it.
	 */
	public static FindFragment getInstance() {
		if(sInstance == null) {
			sInstance = new FindFragment();
		}
		return sInstance;
	}
    
    public boolean isModelTab() {
        return isModelTab;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast to BaseActivity because every request here is sent through its request manager and
		// names it as the manager.
		activity = (BaseActivity)getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView because initViews relies on
		// getView(), which returns the layout only after onCreateView has returned.
		initViews();
	}

	public void initViews() {
		modelList = (CustomListView) getView().findViewById(R.id.model_list);
		cameraManList = (CustomListView) getView().findViewById(R.id.camera_man_list);
		cityText = (TextView) getView().findViewById(R.id.city);
		cityText.setText(R.string.no_filter);
		cityText.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(
				R.drawable.address_right), null);
		searchButton = (ImageButton) getView().findViewById(R.id.search);
		modelTab = (TextView) getView().findViewById(R.id.model);
		modelTab.setSelected(true);
		titleBottom = (ImageView) getView().findViewById(R.id.title_bottom);
		titleBottom.setBackgroundResource(R.drawable.find_model_title);
		cameraManTab = (TextView) getView().findViewById(R.id.camera_man);
		cityText.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		getView().findViewById(R.id.model_filter).setOnClickListener(this);
		modelTab.setOnClickListener(this);
		cameraManTab.setOnClickListener(this);
        // onSuccess clears and appends to these same list objects and then notifies the matching
        // adapter, so neither list is ever replaced after its adapter is built.
        modelEntities = new ArrayList<UserEntity>();
        modelAdapter = new ModelFindAdapter(modelEntities, activity);
        modelList.setAdapter(modelAdapter);
        cameraManEntities = new ArrayList<UserEntity>();
        cameraManAdapter = new ModelFindAdapter(cameraManEntities, activity);
        cameraManList.setAdapter(cameraManAdapter);
        // The fragment answers both lists' refresh and load-more callbacks, and isModelTab picks
        // which list is acted on.
        modelList.setListLoadListener(this);
        cameraManList.setListLoadListener(this);
		// The type list is set right away when the model type map is already cached. Otherwise
		// it waits for the ModelTypesRequest result.
        loadCameraMen(false);
		loadModels(false);
		loadBanners();
		// Each type request is sent only when the application has no cached map for it yet.
		if(MMApplication.getInstance().getThirdCommonTypeMap() == null) {
		    loadCommonTypes();
		}
		if(MMApplication.getInstance().getCommonTypeMap() == null) {
		    loadSettings();
		}
		if(MMApplication.getInstance().getCommonTypeMap() != null) {
		    commonTypes = new ArrayList<CommonTypeEntity>(MMApplication.getInstance().getCommonTypeMap().values());
            modelAdapter.setTypeList(commonTypes);
		}
	}

	/**
	 * Its success lands in the ModelTypesRequest branch of onSuccess, which rebuilds the adapter's
	 * type list from the application's map.
	 */
	private void loadSettings() {
        ModelTypesRequest request = new ModelTypesRequest();
        request.setCancelled(false);
        request.setManager(activity);
        activity.getRequestManager().get(request.getUrl(), request);
    }

    private void loadCommonTypes() {
        PhotoTypesRequest request = new PhotoTypesRequest();
        request.setCancelled(false);
        request.setManager(activity);
        activity.getRequestManager().get(request.getUrl(), request);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.model_find, parent, false);
	}

	private void loadBanners(){
        BannerFormalRequest bannerRequest = new BannerFormalRequest();
        bannerRequest.setCancelled(false);
        // Banner type 2 is stored on the request object, which onSuccess reads back, and is also
        // sent as the banner_type parameter.
        bannerRequest.setBannerType(2);
        bannerRequest.setManager(activity);
        CommonParams bannerParams = AppHelper.buildUserParams();
        bannerParams.putIntParam("banner_type", 2);
        // A signed-out user is sent as user_type 0.
        UserEntity current = MMApplication.getInstance().getCurrentUser();
        if (current != null) {
            bannerParams.putIntParam("user_type", current.getUserType());
        } else {
            bannerParams.putIntParam("user_type", 0);
        }
        activity.getRequestManager().get(bannerRequest.getUrl(), bannerParams, bannerRequest);
    }
	
	@Override
	public void onSuccess(AsyncHttpHandler handler, XXBaseResponse response) {
		if(handler instanceof ToModelListRequest) {
		    // A page-0 result replaces the old items and any later page is appended, so modelPage
		    // must still hold the page that was asked for.
		    if(modelPage == 0) {
                modelEntities.clear();
            }
			ModelListResponse res = (ModelListResponse) response;
			List<ModelEntity> list = res.getModelList();
			modelEntities.addAll(list);
			modelAdapter.notifyDataSetChanged();
			// Load-more stays on only when at least 20 items came back. A full page of 21 keeps it
			// on, and 7 items turn it off.
			if(list != null && list.size() < 20) {
			    modelList.setLoadMoreEnable(false);
			} else {
			    modelList.setLoadMoreEnable(true);
			}
			modelList.finishRefresh();
		} else if(handler instanceof BannerFormalRequest) {
            BannerFormalRequest bannerRequest = (BannerFormalRequest) handler;
            // banners of type 1 are not shown on this page
            if (bannerRequest.getBannerType() == 1) {
                return;
            }
            BannerListResponse bannerResponse = (BannerListResponse) response;
            this.bannerEntities = bannerResponse.getBanners();
            // One banner request serves both tabs, so both adapters get the same banner list and
            // both lists end their refresh.
            modelAdapter.setBannerList(bannerEntities);
            modelList.finishRefresh();
            modelAdapter.notifyDataSetChanged();
            cameraManAdapter.setBannerList(bannerEntities);
            cameraManList.finishRefresh();
            cameraManAdapter.notifyDataSetChanged();
        } else if(handler instanceof CameramanListRequest) {
            // Same replace-or-append and load-more rule as the model branch, applied to the camera
            // man list and its own counter.
            if(cameraManPage == 0) {
                cameraManEntities.clear();
            }
            CameraManListResponse res = (CameraManListResponse) response;
            List<CameraManEntity> list = res.getCameraMen();
            cameraManEntities.addAll(list);
            cameraManAdapter.notifyDataSetChanged();
            if(list != null && list.size() < 20) {
                cameraManList.setLoadMoreEnable(false);
            } else {
                cameraManList.setLoadMoreEnable(true);
            }
            cameraManList.finishRefresh();
        } else if(handler instanceof ModelTypesRequest) {
            // Only the model adapter gets the type list here.
            commonTypes = new ArrayList<CommonTypeEntity>(MMApplication.getInstance().getCommonTypeMap().values());
            modelAdapter.setTypeList(commonTypes);
        }
	}

	@Override
	public void onFinish(AsyncHttpHandler handler) {
	}

	/**
	 * Only the visible tab is rolled back, and only when its own list request failed. This undoes
	 * the page step taken by onLoadMore, so the next load-more asks for the same page again. A
	 * page that drops below zero is sent as start 0.
	 */
	@Override
	public void onRequestError(AsyncHttpHandler handler, Throwable error) {
		if(isModelTab) {
			// This runs for any failed request while the model tab is visible, so a banner or type
			// request failure also ends this list's refresh.
			modelList.finishRefresh();
            if(handler instanceof ToModelListRequest) {
                modelPage--;
            }
		} else {
            cameraManList.finishRefresh();
            if(handler instanceof CameramanListRequest) {
                cameraManPage--;
            }
        }
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 27 is the code used when AddressActivity is opened from the city label.
        if (resultCode == BaseActivity.RESULT_OK && requestCode == 27) {
            AddressEntity newAddress = (AddressEntity) data.getSerializableExtra("AddressKey");
            // Nothing reloads when no filter is picked while no region is set, or when the picked
            // region has the same code as the current one. Picking code 5 while code 5 is active
            // returns here.
            if ((newAddress.getName() == null && address == null) || (address != null && newAddress.getCode() == address.getCode())) {
                return;
            }
            address = newAddress;
            // An address without a name stands for no filter. The label and both empty hints then
            // show the no-filter string, and the load methods omit regionCode.
            cityText.setText(address.getName() == null ? getString(R.string.no_filter) : address.getName());
            modelAdapter.setEmptyHint(address.getName() == null ? getString(R.string.no_filter) : address.getName());
            cameraManAdapter.setEmptyHint(address.getName() == null ? getString(R.string.no_filter) : address.getName());
            // Both counters restart at 0 so that the results for the new region replace the old
            // items in onSuccess.
            modelPage = 0;
            cameraManPage = 0;
            // Both lists reload, not only the visible one, because the region filter is shared.
            // These calls pass true to setCancelled.
            loadModels(true);
            loadCameraMen(true);
        } else if (resultCode == BaseActivity.RESULT_OK && requestCode == 34) {
            // the filter's choice is a model search
            Intent intent = new Intent(activity, SearchResultActivity.class);
            intent.putExtra("ModelSearchKey", data.getSerializableExtra("ModelSearchKey"));
            intent.putExtra("userTypeKey", 1);
            startActivity(intent);
        }
    }
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Paired with onPageEnd in onPause under the same page name, so analytics counts the time
	    // spent on this page.
	    MobclickAgent.onPageStart(getString(R.string.find_page));
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(getString(R.string.find_page));
	}
	
	@Override
	public void onPositive(BaseAlertDialog dialog) {
	    
	}
	
	@Override
	public void onNegative(BaseAlertDialog dialog) {
	    
	}
	  
	@Override
	public void refresh() {
	    // Clearing address means the next requests carry no regionCode. MainActivity calls this on
	    // every fragment from refreshFragments.
	    modelPage = 0;
	    cameraManPage = 0;
	    address = null;
	    loadBanners();
	    loadCameraMen(false);
        loadModels(false);
    }
	
	private void loadModels(boolean showLoading) {
		ToModelListRequest modelListRequest = new ToModelListRequest();
		modelListRequest.setManager(activity);
		modelListRequest.setCancelled(showLoading);
        CommonParams params = AppHelper.buildUserParams();
		params.putIntParam("size", pageSize);
		params.putIntParam("retrieveType", 1);
        params.putIntParam("start", pageSize * (modelPage < 0 ? 0 : modelPage));
        // regionCode is sent only for a named address, so the no-filter choice sends none.
        if(address != null && address.getName() != null) {
            params.putIntParam("regionCode", address.getCode());
        }
        if(modelAdapter.getSelectedTypeList() != null && modelAdapter.getSelectedTypeList().size() > 0) {
            // the selected types are summed into one filter value
            int type = 0;
            // Picking types with values 2 and 8 sends type 10. When no type is selected, no type
            // parameter is sent at all.
            for(int i = 0; i < modelAdapter.getSelectedTypeList().size(); i++) {
                type += ((CommonTypeEntity) modelAdapter.getSelectedTypeList().get(i)).getType();
            }
            params.putIntParam("type", type);
        }
		activity.getRequestManager().get(modelListRequest.getUrl(), params, modelListRequest);
	}
	
	private void loadCameraMen(boolean showLoading) {
	    CameramanListRequest listRequest = new CameramanListRequest();
	    listRequest.setCancelled(showLoading);
	    listRequest.setManager(activity);
	    CommonParams params = AppHelper.buildUserParams();
        params.putIntParam("size", pageSize);
        params.putIntParam("start", pageSize * (cameraManPage < 0 ? 0 : cameraManPage));
        if(address != null && address.getName() != null) {
            params.putIntParam("regionCode", address.getCode());
        }
        if(cameraManAdapter.getSelectedTypeList() != null && cameraManAdapter.getSelectedTypeList().size() > 0) {
            int type = 0;
            for(int i = 0; i < cameraManAdapter.getSelectedTypeList().size(); i++) {
                type += ((CommonTypeEntity) cameraManAdapter.getSelectedTypeList().get(i)).getType();
            }
            // The camera man list sends the same kind of sum under photoSpecial instead of type,
            // and sends no retrieveType.
            params.putIntParam("photoSpecial", type);
        }
        activity.getRequestManager().get(listRequest.getUrl(), params, listRequest);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.search:
		    // Search opens the search screen for whichever list is visible.
		    if(isModelTab) {
		        AppHelper.openActivity(activity, ModelSearchActivity.class);
            } else {
                AppHelper.openActivity(activity, CameraManSearchActivity.class);
            }
			break;
		
		case R.id.model:
		    // Switching tabs sends no request. Each list keeps its items and page counter while it
		    // is hidden.
		    modelList.setVisibility(View.VISIBLE);
		    cameraManList.setVisibility(View.GONE);
			isModelTab = true;
			modelTab.setSelected(true);
			cameraManTab.setSelected(false);
			titleBottom.setBackgroundResource(R.drawable.find_model_title);
			break;

		case R.id.camera_man:
		    modelList.setVisibility(View.GONE);
		    cameraManList.setVisibility(View.VISIBLE);
			isModelTab = false;
			modelTab.setSelected(false);
			cameraManTab.setSelected(true);
			titleBottom.setBackgroundResource(R.drawable.find_camera_title);
			break;

		case R.id.city:
			intent = new Intent(activity, AddressActivity.class);
			// The result comes back to onActivityResult with code 27.
			startActivityForResult(intent, 27);
			break;
		case R.id.model_filter:
			// A result with code 34 opens a search result screen instead of reloading this list.
			startActivityForResult(new Intent(activity, ModelFilterActivity.class), 34);
			break;
		default:
			break;
		}
	}

    @Override
    public void onRefresh() {
        // Banners reload for both lists, but only the visible list restarts at page 0.
        loadBanners();
        if(isModelTab) {
            modelPage = 0;
            loadModels(false);
        } else {
            cameraManPage = 0;
            loadCameraMen(false);
        }
    }
    
    /**
     * Same as onRefresh except that banners are not reloaded.
     */
    public void resetPaging() {
        if (isModelTab) {
            modelPage = 0;
            loadModels(false);
        } else {
            cameraManPage = 0;
            loadCameraMen(false);
        }
    }
    
    @Override
    public void onLoadMore() {
        if(isModelTab) {
            // The counter rises before the request so that loadModels asks for the next page.
            // onRequestError undoes the step if that request fails.
            modelPage++;
            loadModels(false);
        } else {
            cameraManPage++;
            loadCameraMen(false);
        }
        
    }
}
