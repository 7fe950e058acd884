/*
 * Lets the user pick a city from a sorted, letter-indexed list with a header above it that shows
 * the device's located city, recent picks and six hot cities. initViews builds the header and side
 * bar, then fills the list from the application's cached cities or requests them. onRequestSuccess
 * fills the list or the hot cities when a request returns. Location updates arrive through
 * LocationListener and SDK error broadcasts through BaiduSDKReceiver; onResume registers both and
 * onPause removes them, but only when the "ModelSearchKey" extra is false. A tap puts the chosen
 * entity under "AddressKey" on the launching intent, sets it as the result and finishes.
 */
package com.tellania.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.tellania.R;
import com.tellania.activity.adapter.AddressAdapter;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.CityListRequest;
import com.tellania.api.request.HotCityRequest;
import com.tellania.application.MMApplication;
import com.tellania.customview.HeaderView;
import com.tellania.customview.SideBar;
import com.tellania.dialog.MessageToast;
import com.tellania.entity.AddressEntity;
import com.tellania.photo.AddressComparator;
import com.tellania.photo.AppHelper;
import net.ralrodex.frameworks.http.AsyncHttpHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressActivity extends BaseActivity implements View.OnClickListener, SideBar.OnLetterChangedListener {
	/**
	 * Handles the two action strings registered in initViews and onResume: it toasts a message and
	 * replaces the location status text with the failure text.
	 */
	public class BaiduSDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The network error text is loaded for every broadcast but only shown for the "network
			// error" action.
			String s = getResources().getString(R.string.Network_error);

			if (action.equals("permission check error")) {
				String err = getResources().getString(R.string.please_check);
				MessageToast.showMessage(err);
				locationFail.setText(R.string.address_location_fail);
				

			} else if (action.equals("network error")) {

				MessageToast.showMessage(s);
				locationFail.setText(R.string.address_location_fail);
			}

		}
	}

	AddressSearchTask searchTask;

	private TextView locationCity;
	private SideBar sideBar;
	private AddressAdapter cityAdapter;
	ListView cityList;
	private BaiduSDKReceiver receiver;
	/**
	 * The adapter is given this same instance, so refills clear and add in place and then call
	 * notifyDataSetChanged rather than replacing the list.
	 */
	private List<AddressEntity> addressList;
	private List<AddressEntity> recentList;
	private View hotLayout;
	private View recentLayout;
	private View locationLayout;
	private View searchTxt;
	private EditText searchEdit;
	private View searchBarLayout;
	private LinearLayout siderBarContainer;
	/**
	 * Inflated once and reused; it is removed as a list header while search results show and added
	 * back on cancel, with headerAdded tracking which state holds.
	 */
	View recentHotView;

	// 定位SDK的核心类
	LocationClient locationClient;
	/**
	 * Starts with the "locating" text, is set to the failure text on errors or an empty city, and
	 * is hidden once a city is found.
	 */
	private TextView locationFail;

	public LocationListener locationListener = new LocationListener();

	public class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				Log.d("map", "On location change received:" + location);
				Log.d("map", "addr:" + location.getAddrStr());
				// Stays null when the SDK gives no city, which the isEmpty check below treats as a
				// failure, for example "北京市" becomes "北京", while a bare "市" becomes empty and also
				// fails.
				String cityText = null;
				if (location.getCity() != null) {
					// drop the trailing "市" (city) suffix
					if (location.getCity().endsWith("市")) {
						cityText = location.getCity().substring(0,
								location.getCity().length() - 1);
					} else {
						cityText = location.getCity();
					}
				}
				if (TextUtils.isEmpty(cityText)) {
					locationFail.setText(R.string.address_location_fail);
				} else {
					locationFail.setVisibility(View.GONE);
					locationCity.setVisibility(View.VISIBLE);
					locationCity.setText(cityText);
					// A tap on the located city reaches onClick's location_city branch, which
					// looks the text up by exact name in addressList.
					locationCity.setOnClickListener(AddressActivity.this);
				}
			}
		}

		public void onReceivePoi(BDLocation location) {
		}
	}

	/**
	 * When true, initViews never creates locationClient or the receiver, so onResume and onPause
	 * must skip every location call.
	 */
	private boolean modelSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.address_activity_layout);

	}

	/**
	 * Guards against adding the header twice or removing it when absent, since search results and
	 * cancel toggle it.
	 */
	boolean headerAdded = false;

	@Override
	public void initViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.showBackButton();
		headerView.setTitle(R.string.model_address);
		modelSearch = getIntent().getBooleanExtra("ModelSearchKey",
				false);
		cityList = (ListView) findViewById(R.id.city_list);
		siderBarContainer = (LinearLayout) findViewById(R.id.siderBar);
		searchTxt = findViewById(R.id.search_txt);
		searchBarLayout = findViewById(R.id.search_bar_layout);
		searchEdit = (EditText) findViewById(R.id.search_edt);
		// Inflated without a parent because it is attached as a ListView header rather than placed
		// in the layout.
		recentHotView = LayoutInflater.from(this).inflate(
				R.layout.recent_hot_city, null);

		locationLayout = recentHotView.findViewById(R.id.location_layout);
		hotLayout = recentHotView.findViewById(R.id.hot_layout);
		recentLayout = recentHotView.findViewById(R.id.recent_layout);
		recentHotView.findViewById(R.id.all).setOnClickListener(this);

		boolean hasRecentAddrsses = false;

		if (!modelSearch) {
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("permission check error");
			iFilter.addAction("network error");
			receiver = new BaiduSDKReceiver();
			registerReceiver(receiver, iFilter, RECEIVER_NOT_EXPORTED);
			locationCity = (TextView) recentHotView
					.findViewById(R.id.location_city);
			locationFail = (TextView) recentHotView
					.findViewById(R.id.location_fail);
			locationFail.setText(R.string.address_locationing);

			// 声明LocationClient类
			locationClient = new LocationClient(this);
			locationClient.registerLocationListener(locationListener);

			// Hidden until showHotCities makes it visible, either now from the cache or after
			// HotCityRequest returns.
			hotLayout.setVisibility(View.GONE);

			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("gcj02"); // 设置坐标类型
			// While started, the client requests a new location every 30000 ms; onPause stops it.
			option.setScanSpan(30000);
			option.setAddrType("all");
			option.setIsNeedAddress(true);
			locationClient.setLocOption(option);

			// Without a cached hot list the section stays hidden, and showHotCities runs later
			// from onRequestSuccess when HotCityRequest completes.
			if (MMApplication.getInstance().getDistricts() == null) {
				super.requestHotCities(true);
			} else {
				// showHotCities reads entries 0 to 5, so the cached list needs at least six
				// cities.
				showHotCities();
			}
			recentList = AppHelper.loadRecentAddresses();

			// A null list counts the same as an empty one; the flag is also passed to SideBar
			// below.
			hasRecentAddrsses = recentList != null && recentList.size() > 0;

			if (hasRecentAddrsses) {

				// The first three recents go into the top row and the rest into the bottom row at
				// index i - 3. For example, five entries fill top children 0 to 2 and bottom
				// children 0 and 1, while three or fewer leave the bottom row hidden.
				if (recentList.size() <= 3) {
					recentHotView.findViewById(R.id.recent_bottom)
							.setVisibility(View.GONE);
				}
				LinearLayout recentTop = (LinearLayout) recentHotView
						.findViewById(R.id.recent_top);
				LinearLayout recentBottom = (LinearLayout) recentHotView
						.findViewById(R.id.recent_bottom);
				for (int i = 0; i < recentList.size(); i++) {
					if (i < 3) {
						TextView textView = (TextView) recentTop.getChildAt(i);
						textView.setText(recentList.get(i).getName());
						// The tag carries the entity so onClick's default branch can return it.
						textView.setTag(recentList.get(i));
						textView.setOnClickListener(this);
						textView.setVisibility(View.VISIBLE);
					} else {
						recentBottom.setVisibility(View.VISIBLE);
						TextView textView = (TextView) recentBottom
								.getChildAt(i - 3);
						textView.setText(recentList.get(i).getName());
						textView.setTag(recentList.get(i));
						textView.setOnClickListener(this);
						textView.setVisibility(View.VISIBLE);
					}
				}

			} else {
				recentLayout.setVisibility(View.GONE);

			}

		} else {
			// The header is still added below, but with its location, hot and recent sections
			// hidden.
			locationLayout.setVisibility(View.GONE);
			hotLayout.setVisibility(View.GONE);
			recentLayout.setVisibility(View.GONE);

		}

		cityList.addHeaderView(recentHotView);
		headerAdded = true;
		// The side bar is told whether the location and hot sections exist (not modelSearch) and
		// whether recents exist.
		sideBar = new SideBar(this, !modelSearch, hasRecentAddrsses);
		sideBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		siderBarContainer.addView(sideBar);
		sideBar.setOnTouchingLetterChangedListener(this);
		addressList = new ArrayList<AddressEntity>();
		cityAdapter = new AddressAdapter(addressList, this);
		cityList.setAdapter(cityAdapter);

		List<AddressEntity> addresses = MMApplication.getInstance().getCities();
		// A null or empty cached list triggers a fetch. fetchPending tells onRequestSuccess which
		// request closes the loading dialog.
		boolean fetch = addresses == null || addresses.size() == 0;

		if (fetch) {
			super.requestCities(this);
			fetchPending = true;
		} else {
			updateAddressList();
		}
		searchEdit.addTextChangedListener(new AddressSearchWatcher(this));

	}

	/**
	 * Replaces the shown list with the application's cached cities sorted by AddressComparator and
	 * hides the "no address" text. It is used on a cache hit, after CityListRequest succeeds and
	 * when search is cancelled, and expects the cached list to be set.
	 */
	final void updateAddressList() {
		List<AddressEntity> addresses = MMApplication.getInstance().getCities();
		addressList.clear();
		addressList.addAll(addresses);
		Collections.sort(addressList, new AddressComparator());
		cityAdapter.notifyDataSetChanged();
		findViewById(R.id.not_address_txt).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!modelSearch) {
			// onPause unregistered both, so they are registered again here
			if (receiver == null) {
				IntentFilter iFilter = new IntentFilter();
				iFilter.addAction("permission check error");
				iFilter.addAction("network error");
				receiver = new BaiduSDKReceiver();
				registerReceiver(receiver, iFilter, RECEIVER_NOT_EXPORTED);
				locationClient.registerLocationListener(locationListener);
			}
			locationClient.start();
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
	protected void onPause() {
		super.onPause();
		if (!modelSearch) {
			// Clearing receiver after unregistering lets onResume tell that it must register
			// again.
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		}

	}

	@Override
	public void onLetterChanged(String letter) {
		// The location, recent and hot labels all scroll to position 0, which is the header view.
		if (letter.equals("定位")) {
			cityList.setSelection(0);
		} else if (letter.equals("最近")) {
			cityList.setSelection(0);
		} else if (letter.equals("热门")) {
			cityList.setSelection(0);
		} else {
			// Adapter positions do not count the header, so one is added. For example, adapter
			// position 5 becomes list position 6, and a result of 0 or less jumps to position 1,
			// the first city row.
			final int position = cityAdapter.getPositionForSection(letter
					.charAt(0));
			if (position > 0) {
				cityList.setSelection(position + 1);
			} else {
				cityList.setSelection(1);
			}
		}
	}

	@Override
	public void onFinish(AsyncHttpHandler task) {
	}

	@Override
	public void onClick(View view) {
		// "All" returns a new empty AddressEntity and is not saved to the recent list.
		if (view.getId() == R.id.all) {
			getIntent().putExtra("AddressKey",
					new AddressEntity());
			setResult(RESULT_OK, getIntent());
		} else if (view.getId() == R.id.location_city) {
			// If no shown city matches the located name exactly, no result is set, but the
			// activity still finishes.
			String cText = locationCity.getText().toString();
			for (int i = 0; i < addressList.size(); i++) {
				if (cText.equals(addressList.get(i).getName())) {
					getIntent().putExtra("AddressKey",
							addressList.get(i));
					AppHelper.saveRecentAddress(addressList.get(i));
					setResult(RESULT_OK, getIntent());
					break;
				}
			}
		} else {
			// Every other clickable view, meaning the recent and hot entries, has its
			// AddressEntity set as its tag.
			AddressEntity addressEntity = (AddressEntity) view.getTag();
			getIntent().putExtra("AddressKey", addressEntity);
			AppHelper.saveRecentAddress(addressEntity);
			setResult(RESULT_OK, getIntent());
		}
		finish();
	}

	/**
	 * Handles the search hint, cancel and clear buttons by their view ids.
	 */
	public void onSearch(View view) {
		switch (view.getId()) {
		// Swaps the hint for the edit bar, empties the text, then shows the keyboard and focuses
		// the field.
		case R.id.search_txt:
			searchBarLayout.setVisibility(View.VISIBLE);
			searchTxt.setVisibility(View.GONE);
			searchEdit.setText("");
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.HIDE_NOT_ALWAYS);
			searchEdit.setFocusableInTouchMode(true);
			searchEdit.requestFocus();

			break;
		case R.id.cancel:
			searchBarLayout.setVisibility(View.GONE);
			searchTxt.setVisibility(View.VISIBLE);
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(searchBarLayout.getWindowToken(),
							0);
			findViewById(R.id.not_address_txt).setVisibility(View.GONE);

			// Restores the header that search results removed, then refills the full city list.
			if (!headerAdded) {
				cityList.addHeaderView(recentHotView);
				headerAdded = true;
			}

			updateAddressList();
			break;
		case R.id.clear_text:
			searchEdit.setText("");
			// The clear button is hidden once the text is emptied.
			findViewById(R.id.clear_text).setVisibility(View.GONE);
			break;
		}
	}

	boolean fetchPending = false;

	/**
	 * fetchPending is true only when initViews requested the city list, so that response closes
	 * the loading dialog. Otherwise the hot city response does. For example, when both caches are
	 * empty both requests run, and only the CityListRequest success dismisses the dialog.
	 */
	@Override
	protected void onRequestSuccess(AsyncHttpHandler task,
			PagedResponse response) {
		super.onRequestSuccess(task, response);
		if (task instanceof CityListRequest) {
			if (fetchPending) {
				super.dismissLoading();
			}
			updateAddressList();
		} else if (task instanceof HotCityRequest) {
			if (!fetchPending) {
				super.dismissLoading();
			}
			showHotCities();

		}
	}

	/**
	 * Reads the first six cached hot cities and gives each of the views hot_one to hot_six a name,
	 * the entity as its tag and this click listener, so taps go to onClick's default branch.
	 */
	private void showHotCities() {
		List<AddressEntity> hotCities = MMApplication.getInstance().getDistricts();
		hotLayout.setVisibility(View.VISIBLE);
		((TextView) recentHotView.findViewById(R.id.hot_one)).setText(hotCities
				.get(0).getName());
		((TextView) recentHotView.findViewById(R.id.hot_two)).setText(hotCities
				.get(1).getName());
		((TextView) recentHotView.findViewById(R.id.hot_three))
				.setText(hotCities.get(2).getName());
		((TextView) recentHotView.findViewById(R.id.hot_four))
				.setText(hotCities.get(3).getName());
		((TextView) recentHotView.findViewById(R.id.hot_five))
				.setText(hotCities.get(4).getName());
		((TextView) recentHotView.findViewById(R.id.hot_six))
				.setText(hotCities.get(5).getName());

		((TextView) recentHotView.findViewById(R.id.hot_one)).setTag(hotCities
				.get(0));
		((TextView) recentHotView.findViewById(R.id.hot_two)).setTag(hotCities
				.get(1));
		((TextView) recentHotView.findViewById(R.id.hot_three))
				.setTag(hotCities.get(2));
		((TextView) recentHotView.findViewById(R.id.hot_four))
				.setTag(hotCities.get(3));
		((TextView) recentHotView.findViewById(R.id.hot_five))
				.setTag(hotCities.get(4));
		((TextView) recentHotView.findViewById(R.id.hot_six))
				.setTag(hotCities.get(5));

		((TextView) recentHotView.findViewById(R.id.hot_one))
				.setOnClickListener(this);
		((TextView) recentHotView.findViewById(R.id.hot_two))
				.setOnClickListener(this);
		((TextView) recentHotView.findViewById(R.id.hot_three))
				.setOnClickListener(this);
		((TextView) recentHotView.findViewById(R.id.hot_four))
				.setOnClickListener(this);
		((TextView) recentHotView.findViewById(R.id.hot_five))
				.setOnClickListener(this);
		((TextView) recentHotView.findViewById(R.id.hot_six))
				.setOnClickListener(this);
	}

	/**
	 * Filters the cached cities by the search text in the background and shows the result on the
	 * UI thread. For example, "bei" matches a city whose pinyin name is "Beijing" whatever its
	 * case, and empty text matches every city because startsWith("") is true.
	 */
	class AddressSearchTask extends AsyncTask<Void, Void, List<AddressEntity>> {

		@Override
		protected List<AddressEntity> doInBackground(Void... params) {
			List<AddressEntity> filtered = new ArrayList<AddressEntity>();
			List<AddressEntity> addresses = MMApplication.getInstance().getCities();
			for (int i = 0; i < addresses.size(); i++) {
				AddressEntity addressEntity = addresses.get(i);
				// The name is compared case-sensitively, and the pinyin name in lower case against
				// the lower-cased text.
				if (addressEntity.getName().startsWith(
						searchEdit.getText().toString().toString())
						|| addressEntity
								.getPinyinName()
								.toLowerCase()
								.startsWith(
										searchEdit.getText().toString()
												.toLowerCase())) {
					filtered.add(addressEntity);
				}
			}
			return filtered;

		}

		@Override
		protected void onPostExecute(java.util.List<AddressEntity> result) {
			super.onPostExecute(result);
			// Results replace the list without the header, which the cancel button restores.
			if (headerAdded) {
				cityList.removeHeaderView(recentHotView);
				headerAdded = false;
			}

			addressList.clear();
			// An empty result clears the list and shows the "no address" text instead.
			if (result.size() == 0) {
				findViewById(R.id.not_address_txt).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.not_address_txt).setVisibility(View.GONE);
				addressList.addAll(result);
				Collections.sort(addressList, new AddressComparator());
			}
			cityAdapter.notifyDataSetChanged();
		}
	}
}
