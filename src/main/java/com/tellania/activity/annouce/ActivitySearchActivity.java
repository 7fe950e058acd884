/*
 * Collects activity search filters and starts SearchActivityActivity with them packed in an
 * ActivitySearchEntity under "ModelSearchKey". The address item opens AddressActivity with request
 * code 27. The status, role, needed-role and gender items open ActivityConditionActivity with
 * codes 33 to 36. onActivityResult writes each returned choice into the entity and shows its label
 * on the matching item. Search-bar callbacks control the back_search view and can start a
 * name-only search.
 */
package com.tellania.activity.annouce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellania.R;
import com.tellania.activity.AddressActivity;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.SearchBarView;
import com.tellania.customview.ShowInfoItemView;
import com.tellania.entity.ActivityConditionEntity;
import com.tellania.entity.ActivitySearchEntity;
import com.tellania.entity.AddressEntity;

public class ActivitySearchActivity extends BaseActivity implements SearchBarView.OnSearchListener, SearchBarView.OnCancelClickListener{

	private SearchBarView searchBar;
	private ShowInfoItemView addressItem, statusItem, roleItem, needRoleItem, roleSexItem;
	private ActivitySearchEntity searchEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_activity);
	}

	@Override
	public void initViews() {
		searchBar = (SearchBarView) findViewById(R.id.headerView);
		searchBar.setClickLintener(this);
		searchBar.setLintener(this);
		searchBar.setHint(R.string.biz_search_hint);
		addressItem = (ShowInfoItemView) findViewById(R.id.address);
		statusItem = (ShowInfoItemView) findViewById(R.id.status);
		roleItem = (ShowInfoItemView) findViewById(R.id.role);
		needRoleItem = (ShowInfoItemView) findViewById(R.id.need_role);
		roleSexItem = (ShowInfoItemView) findViewById(R.id.role_sex);
		addressItem.setTitle(R.string.activity_address);
		statusItem.setTitle(R.string.activity_status);
		roleItem.setTitle(R.string.activity_role);
		roleItem.setLineVisible(false);
		needRoleItem.setTitle(R.string.activity_need_role);
		roleSexItem.setTitle(R.string.activity_need_role_sex);
		roleSexItem.setLineVisible(false);
		searchEntity = new ActivitySearchEntity();
		// 2 means no gender limit
		searchEntity.setRoleSex(2);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.address) {
			Intent addIntent = new Intent(this, AddressActivity.class);
			// The boolean flag under "ModelSearchKey" is passed to AddressActivity with request
			// code 27, which onActivityResult matches.
			addIntent.putExtra("ModelSearchKey", true);
			startActivityForResult(addIntent, 27);
		} else if (view.getId() == R.id.search) {
			Intent actIntent = new Intent(this, SearchActivityActivity.class);
			actIntent.putExtra("ModelSearchKey", searchEntity);
			startActivity(actIntent);
		} else if (view.getId() == R.id.back_search) {
			searchBar.reset();
			findViewById(R.id.back_search).setVisibility(View.GONE);
		} else {
			// Each condition item sends the same code both as the extra, which picks the option
			// list, and as the request code, which picks the field updated in onActivityResult.
			Intent conditionIntent = new Intent(this, ActivityConditionActivity.class);
			switch(view.getId()) {
			case R.id.status:
				conditionIntent.putExtra("ActivityIdKey", 33);
				startActivityForResult(conditionIntent, 33);
				break;
			case R.id.role:
				conditionIntent.putExtra("ActivityIdKey", 34);
				startActivityForResult(conditionIntent, 34);
				break;
			case R.id.need_role:
				conditionIntent.putExtra("ActivityIdKey", 35);
				startActivityForResult(conditionIntent, 35);
				break;
			case R.id.role_sex:
				conditionIntent.putExtra("ActivityIdKey", 36);
				startActivityForResult(conditionIntent, 36);
				break;
			case R.id.back_search:
				searchBar.reset();
				findViewById(R.id.back_search).setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results leave the filters unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 27) {
				AddressEntity address = (AddressEntity) data.getSerializableExtra("AddressKey");
				// An address without a name means no filter, stored as city code 0.
				if (address.getName() == null) {
					addressItem.setContent(getString(R.string.no_filter));
					searchEntity.setCityCode(0);
				} else {
					searchEntity.setCityCode(address.getCode());
					addressItem.setContent(address.getName());
				}
			} else {
				ActivityConditionEntity condition = (ActivityConditionEntity) data.getSerializableExtra("ModelSearchKey");
				switch(requestCode) {
				case 33:
					searchEntity.setStatus(condition.getType());
					// Type 0 means no filter for status, role and needed role.
					if (condition.getType() == 0) {
						statusItem.setContent(getString(R.string.no_filter));
					} else {
						statusItem.setContent(condition.getTitle());
					}
					break;
				case 34:
					searchEntity.setRole(condition.getType());
					if (condition.getType() == 0) {
						roleItem.setContent(getString(R.string.no_filter));
					} else {
						roleItem.setContent(condition.getTitle());
					}
					break;
				case 35:
					searchEntity.setNeedRole(condition.getType());
					if (condition.getType() == 0) {
						needRoleItem.setContent(getString(R.string.no_filter));
					} else {
						needRoleItem.setContent(condition.getTitle());
					}
					break;
				case 36:
					searchEntity.setRoleSex(condition.getType());
					// For gender the no-filter value is 2, matching the default set in initViews.
					// For example, picking type 2 stores 2 and shows no_filter, while type 1 shows
					// that option's title.
					if (condition.getType() == 2) {
						roleSexItem.setContent(getString(R.string.no_filter));
					} else {
						roleSexItem.setContent(condition.getTitle());
					}
					break;
				}
			}
		}
	}

	@Override
	public String getTitleText() {
		return null;
	}

	@Override
	public int getNetworkStatus() {
		// Always reports 0, the value ActivityDetailActivity returns when a network is available.
		return 0;
	}

	@Override
	public void onSearch() {
		findViewById(R.id.back_search).setVisibility(View.VISIBLE);
	}

	@Override
	public void onCancel(int type) {
		// Type 0 closes the screen and type 1 clears the search bar.
		switch(type) {
		case 0:
			finish();
			break;
		case 1:
			searchBar.reset();
			findViewById(R.id.back_search).setVisibility(View.GONE);
			break;
		case 2:
			// A name search starts from a fresh entity holding only the typed name and the default
			// gender 2, so filters picked on this screen are not applied.
			ActivitySearchEntity entity = new ActivitySearchEntity();
			entity.setRoleSex(2);
			entity.setName(searchBar.getText());
			Intent activityIntent = new Intent(this, SearchActivityActivity.class);
			activityIntent.putExtra("ModelSearchKey", entity);
			startActivity(activityIntent);
			break;
		}
	}

}
