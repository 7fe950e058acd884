/*
 * Collects model search filters on one screen and turns them into a single UserSearchEntity that
 * is handed to SearchResultActivity. Tapping a filter row in onClick starts
 * UserSearchConditionActivity, or AddressActivity for location, with a request code from 24 to 32.
 * onActivityResult uses the same code to pick which field of searchEntity and which row label to
 * update. The search button sends the accumulated searchEntity, while keyword search through the
 * SearchBarView callbacks builds a fresh entity holding only the typed name. initViews must run
 * before any result arrives, since it creates searchEntity and the row views.
 */
package com.tellania.activity.model;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tellania.R;
import com.tellania.activity.AddressActivity;
import com.tellania.activity.UserSearchConditionActivity;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.SearchBarView;
import com.tellania.customview.ShowInfoItemView;
import com.tellania.entity.AddressEntity;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.ConditionEnitity;
import com.tellania.entity.UserSearchEntity;

import java.util.ArrayList;

/**
 * Registered as both SearchBarView listeners, so keyword search starts and cancel or close actions
 * come back to onSearch and onCancel.
 */
public class ModelSearchActivity extends BaseActivity implements SearchBarView.OnSearchListener, SearchBarView.OnCancelClickListener {
	private ShowInfoItemView addressItem, sexItem, heightItem, weightItem, bustItem, waistItem, hiplineItem, typeItem, tagItem;
	private SearchBarView searchBar;
	/**
	 * Read only by the back button handling in onClick, where a true value is cleared instead of
	 * finishing the screen.
	 */
	private boolean searchActive = false;
	/**
	 * Filter state shared by onActivityResult, which writes it, and the search button, which sends
	 * it; zero in a min or max field means that bound is not applied.
	 */
	private UserSearchEntity searchEntity;
	/**
	 * Last lists returned by the type and tag pickers, sent back as DetailInfoKey when those
	 * pickers reopen so earlier choices can be shown; both stay null until the first result.
	 */
	private ArrayList<CommonTypeEntity> selectedTypes, selectedTags;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_search_layout);
	}

	@Override
	public String getTitleText() {
		return null;
	}

	@Override
	public void initViews() {
		searchBar = (SearchBarView) findViewById(R.id.headerView);
		searchBar.setClickLintener(this);
		searchBar.setLintener(this);
		searchBar.setHint(R.string.model_search_hint);
		addressItem = (ShowInfoItemView) findViewById(R.id.address);
		sexItem = (ShowInfoItemView) findViewById(R.id.sex);
		heightItem = (ShowInfoItemView) findViewById(R.id.hight);
		weightItem = (ShowInfoItemView) findViewById(R.id.weight);
		weightItem.setLineVisible(false);
		bustItem = (ShowInfoItemView) findViewById(R.id.bust);
		waistItem = (ShowInfoItemView) findViewById(R.id.waist);
		hiplineItem = (ShowInfoItemView) findViewById(R.id.hipline);
		hiplineItem.setLineVisible(false);
		typeItem = (ShowInfoItemView) findViewById(R.id.type);
		tagItem = (ShowInfoItemView) findViewById(R.id.tag);
		tagItem.setLineVisible(false);
		addressItem.setTitle(R.string.location);
		sexItem.setTitle(R.string.gender);
		heightItem.setTitle(R.string.height);
		weightItem.setTitle(R.string.weight);
		bustItem.setTitle(R.string.bust);
		waistItem.setTitle(R.string.waist);
		hiplineItem.setTitle(R.string.hipline);
		typeItem.setTitle(R.string.model_type_filter);
		tagItem.setTitle(R.string.model_tag);
		// Created once per screen, so every filter result edits this same object for the life of
		// the activity.
		searchEntity = new UserSearchEntity();
		// 2 means no gender filter
		searchEntity.setSex(2);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves both the filter value and its row text as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Gender: any value other than 2 is shown as girl for 0 and boy otherwise, and is
			// copied into the filter.
			case 28:
				ConditionEnitity entity = (ConditionEnitity) data.getSerializableExtra("ModelSearchKey");
				if (entity.getSex() != 2) {
					sexItem.setContent(entity.getSex() == 0 ? getString(R.string.girl) : getString(R.string.boy));
					searchEntity.setSex(entity.getSex());
				} else {
					searchEntity.setSex(2);
					sexItem.setContent(getString(R.string.no_filter));
				}
				break;

			case 25:
				entity = (ConditionEnitity) data.getSerializableExtra("ModelSearchKey");
				// Bust keeps only one-sided ranges: low 0 with high 90 sets max 90 and min 0 with
				// the below suffix, low 80 with high 0 sets min 80 and max 0 with the above
				// suffix, and every other pair resets both bounds to 0.
				if (entity.getLow() == 0 && entity.getHight() != 0) {
					bustItem.setContent(String.format("%dcm以下", entity.getHight()));
					searchEntity.setMaxBust(entity.getHight());
					searchEntity.setMinBust(0);
				} else if (entity.getHight() == 0 && entity.getLow() != 0) {
					bustItem.setContent(String.format("%dcm以上", entity.getLow()));
					searchEntity.setMaxBust(0);
					searchEntity.setMinBust(entity.getLow());
				} else {
					searchEntity.setMaxBust(0);
					searchEntity.setMinBust(0);
					bustItem.setContent(getString(R.string.no_filter));
				}
				break;

			case 26:
				entity = (ConditionEnitity) data.getSerializableExtra("ModelSearchKey");
				// Waist accepts one-sided and two-sided ranges; e.g. low 60 with high 70 reaches
				// the third branch and sets min 60, max 70, shown as "60~70cm".
				if (entity.getLow() == 0 && entity.getHight() != 0) {
					waistItem.setContent(String.format("%s%dcm", getString(R.string.less_than_unit), entity.getHight()));
					searchEntity.setMaxWaist(entity.getHight());
					searchEntity.setMinWaist(0);

				} else if (entity.getHight() == 0 && entity.getLow() != 0) {
					waistItem.setContent(String.format("%s%dcm", getString(R.string.more_than_unit), entity.getLow()));
					searchEntity.setMaxWaist(0);
					searchEntity.setMinWaist(entity.getLow());
				} else if (entity.getHight() != 0 && entity.getLow() != 0){
					waistItem.setContent(String.format("%d~%dcm", entity.getLow(), entity.getHight()));
					searchEntity.setMaxWaist(entity.getHight());
					searchEntity.setMinWaist(entity.getLow());
				} else {
					searchEntity.setMaxWaist(0);
					searchEntity.setMinWaist(0);
					waistItem.setContent(getString(R.string.no_filter));
				}
				break;

			case 27:
				// Location comes back under AddressKey rather than ModelSearchKey; a null name
				// means no filter and sets region code 0.
				AddressEntity addressEntity = (AddressEntity) data.getSerializableExtra("AddressKey");
				if (addressEntity.getName() != null) {
					addressItem.setContent(addressEntity.getName());
					searchEntity.setRegionCode(addressEntity.getCode());
				} else {
					searchEntity.setRegionCode(0);
					addressItem.setContent(getString(R.string.no_filter));
				}
				break;

			case 29:
				entity = (ConditionEnitity) data.getSerializableExtra("ModelSearchKey");
				// Height keeps only a lower bound; getHight is not read in this case.
				if (entity.getLow() != 0) {
					heightItem.setContent(String.format("%dcm以上", entity.getLow()));
					searchEntity.setMinHeight(entity.getLow());
				} else {
					searchEntity.setMinHeight(0);
					heightItem.setContent(getString(R.string.no_filter));
				}
				break;

			case 30:
				entity = (ConditionEnitity) data.getSerializableExtra("ModelSearchKey");
				if (entity.getLow() == 0 && entity.getHight() != 0) {
					weightItem.setContent(String.format("%s%dkg", getString(R.string.less_than_unit), entity.getHight()));
					searchEntity.setMaxWeight(entity.getHight());
					searchEntity.setMinWeight(0);
				} else if (entity.getHight() == 0 && entity.getLow() != 0) {
					weightItem.setContent(String.format("%s%dkg", getString(R.string.more_than_unit), entity.getLow()));
					searchEntity.setMinWeight(entity.getLow());
					searchEntity.setMaxWeight(0);
				} else if (entity.getHight() == 0 && entity.getLow() == 0){
					searchEntity.setMinWeight(0);
					searchEntity.setMaxWeight(0);
					weightItem.setContent(getString(R.string.no_filter));
				}else {
					weightItem.setContent(String.format("%d~%dkg", entity.getLow(), entity.getHight()));
					searchEntity.setMaxWeight(entity.getHight());
					searchEntity.setMinWeight(entity.getLow());
				}
				break;

			case 24:
				entity = (ConditionEnitity) data.getSerializableExtra("ModelSearchKey");
				// Hipline follows the same one-sided rule as bust.
				if (entity.getLow() == 0 && entity.getHight() != 0) {
					hiplineItem.setContent(String.format("%dcm以下", entity.getHight()));
					searchEntity.setMaxHipline(entity.getHight());
					searchEntity.setMinHipline(0);
				} else if (entity.getHight() == 0 && entity.getLow() != 0) {
					hiplineItem.setContent(String.format("%dcm以上", entity.getLow()));
					searchEntity.setMaxHipline(0);
					searchEntity.setMinHipline(entity.getLow());
				} else {
					hiplineItem.setContent(getString(R.string.no_filter));
					searchEntity.setMaxHipline(0);
					searchEntity.setMinHipline(0);
				}
				break;

			case 31:
				// Names are joined with "/" and the getType values summed into one int; e.g.
				// entries A with type 1 and B with type 4 give "A/B" and 5. An empty list leaves
				// the buffer empty, so the row shows no filter and the model type becomes 0.
				selectedTypes = data.getParcelableArrayListExtra("CommonTypeKey");
				StringBuffer buffer = new StringBuffer();
				int value = 0;
				for (int i = 0; i < selectedTypes.size(); i++) {
					// The separator is skipped on the last entry so the joined text has no
					// trailing "/".
					if (i == selectedTypes.size() - 1)
						buffer = buffer.append(selectedTypes.get(i).getName());
					else
						buffer = buffer.append(selectedTypes.get(i).getName()).append("/");
					value += selectedTypes.get(i).getType();
				}
				typeItem.setContent(TextUtils.isEmpty(buffer) ? getString(R.string.no_filter) : buffer.toString());
				searchEntity.setModelType(value);
				break;

			case 32:
				// Tags use the same join-and-sum rule as types, stored through setModelLabel.
				selectedTags = data.getParcelableArrayListExtra("CommonTypeKey");
				StringBuffer buffer1 = new StringBuffer();
				int value1 = 0;
				for (int i = 0; i < selectedTags.size(); i++) {
					if (i == selectedTags.size() - 1)
						buffer1 = buffer1.append(selectedTags.get(i).getName());
					else
						buffer1 = buffer1.append(selectedTags.get(i).getName()).append("/");
					value1 = value1 + selectedTags.get(i).getType();
				}
				tagItem.setContent(TextUtils.isEmpty(buffer1) ? getString(R.string.no_filter) : buffer1.toString());
				searchEntity.setModelLabel(value1);
				break;
			}
		}
	}

	/**
	 * Dispatches by view id: address, search, back and back_search are handled directly, and every
	 * other id falls into the condition-picker branch, where ids missing from its switch only
	 * build an intent that is never started.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.address) {
			Intent intent = new Intent(this, AddressActivity.class);
			intent.putExtra("ModelSearchKey", true);
			// Request code 27 routes the result to the location branch of onActivityResult.
			startActivityForResult(intent, 27);
		} else if (v.getId() == R.id.search) {
			Intent intent = new Intent(this, SearchResultActivity.class);;
			intent.putExtra("ModelSearchKey", searchEntity);
			intent.putExtra("userTypeKey", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.back) {
			if (searchActive)
				searchActive = false;
			else {
				finish();
			}
		} else if (v.getId() == R.id.back_search) {
			searchBar.reset();
			findViewById(R.id.back_search).setVisibility(View.GONE);
		} else {
			Intent intent = new Intent(this, UserSearchConditionActivity.class);
			intent.putExtra("userTypeKey", 1);
			// Each request code doubles as the SearchKey extra, so the picker and onActivityResult
			// agree on which filter is being edited.
			switch (v.getId()) {
			case R.id.sex:
				intent.putExtra("SearchKey", 28);
				startActivityForResult(intent, 28);
				break;

			case R.id.bust:
				intent.putExtra("SearchKey", 25);
				startActivityForResult(intent, 25);
				break;

			case R.id.waist:
				intent.putExtra("SearchKey", 26);
				startActivityForResult(intent, 26);
				break;

			case R.id.weight:
				intent.putExtra("SearchKey", 30);
				startActivityForResult(intent, 30);
				break;

			case R.id.hight:
				intent.putExtra("SearchKey", 29);
				startActivityForResult(intent, 29);
				break;

			case R.id.hipline:
				intent.putExtra("SearchKey", 24);
				startActivityForResult(intent, 24);
				break;

			case R.id.type:
				intent.putExtra("SearchKey", 31);
				// Passing the previous selection lets the picker start from it; null is passed
				// before the first type result.
				intent.putParcelableArrayListExtra("DetailInfoKey", selectedTypes);
				startActivityForResult(intent, 31);
				break;

			case R.id.tag:
				intent.putExtra("SearchKey", 32);
				intent.putParcelableArrayListExtra("DetailInfoKey", selectedTags);
				startActivityForResult(intent, 32);
				break;
			}
		}
	}

	// 0: close page, 1: leave keyword search, 2: search by keyword
	@Override
	public void onCancel(int actionType) {
		switch (actionType) {
		case 0:
			finish();
			break;

		case 1:
			searchBar.reset();
			findViewById(R.id.back_search).setVisibility(View.GONE);
			break;

		// Keyword search ignores the filters collected on this screen and sends a new entity
		// holding only sex 2 and the typed name.
		case 2:
			UserSearchEntity entity = new UserSearchEntity();
			entity.setSex(2);
			entity.setName(searchBar.getText());
			Intent intent = new Intent(this, SearchResultActivity.class);
			intent.putExtra("ModelSearchKey", entity);
			intent.putExtra("userTypeKey", 1);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onSearch() {
		findViewById(R.id.back_search).setVisibility(View.VISIBLE);
	}
}
