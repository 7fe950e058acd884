/*
 * Builds a camera-man search from filter rows (address, sex, age and liked type) and launches
 * SearchResultActivity with user type 2. Each row opens a picker activity for a result whose
 * request code matches its SearchKey (27, 28, 33, 31). onActivityResult writes each choice both
 * into the row text and into the shared searchEntity. A text search from the search bar builds its
 * own entity and ignores these filters.
 */
package com.tellania.activity.cameraman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tellania.R;
import com.tellania.activity.AddressActivity;
import com.tellania.activity.UserSearchConditionActivity;
import com.tellania.activity.base.BaseActivity;
import com.tellania.activity.model.SearchResultActivity;
import com.tellania.customview.SearchBarView;
import com.tellania.customview.ShowInfoItemView;
import com.tellania.entity.AddressEntity;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.ConditionEnitity;
import com.tellania.entity.UserSearchEntity;

import java.util.ArrayList;

public class CameraManSearchActivity extends BaseActivity implements SearchBarView.OnSearchListener, SearchBarView.OnCancelClickListener {

	private SearchBarView searchBar;
	
	private UserSearchEntity searchEntity;
	/**
	 * Kept so that reopening the type picker passes the previous selection back as DetailInfoKey.
	 */
	private ArrayList<CommonTypeEntity> likeTypes;//喜欢的类型
	private ShowInfoItemView addressItem;//地址
	private ShowInfoItemView sexItem;//性别
	private ShowInfoItemView ageItem;//年龄
	private ShowInfoItemView typeItem;//擅长的风格类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_search_activity);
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
	public void initViews() {
		searchBar = (SearchBarView) findViewById(R.id.headerView);
		searchBar.setHint(R.string.camera_man_search_hint);
		searchBar.setLintener(this);
		searchBar.setClickLintener(this);
		
		addressItem = (ShowInfoItemView) findViewById(R.id.address);
		sexItem = (ShowInfoItemView) findViewById(R.id.sex);
		ageItem = (ShowInfoItemView) findViewById(R.id.age);
		typeItem = (ShowInfoItemView) findViewById(R.id.type);
		
		addressItem.setTitle(R.string.model_address);
		sexItem.setTitle(R.string.model_sex);
		ageItem.setTitle(R.string.cameraman_age);
		typeItem.setTitle(R.string.cameraman_like_type);
		typeItem.setLineVisible(false);
		
		// Sex 2 is the unfiltered value, the same one the sex result below uses for its no_filter
		// choice.
		searchEntity = new UserSearchEntity();
		searchEntity.setSex(2);

	}

	/**
	 * Ids other than address, search and back_search open UserSearchConditionActivity with
	 * SearchKey equal to the request code, so the picker and onActivityResult agree on which
	 * filter is being edited. An unmatched id builds the intent but starts nothing.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.address){//选择地址
			Intent intent = new Intent(CameraManSearchActivity.this, AddressActivity.class);
			intent.putExtra("ModelSearchKey", true);
			startActivityForResult(intent, 27);
		}else if(v.getId() == R.id.search){//搜索
			// Name is cleared so this search uses the filters only.
			searchEntity.setName(null);
			Intent intent = new Intent(CameraManSearchActivity.this,
					SearchResultActivity.class);
			intent.putExtra("ModelSearchKey", searchEntity);
			intent.putExtra("userTypeKey", 2);
			startActivity(intent);
		}else if(v.getId() == R.id.back_search){//重置
			searchBar.reset();
			findViewById(R.id.back_search).setVisibility(View.GONE);
		}else{
			Intent intent = new Intent(CameraManSearchActivity.this, UserSearchConditionActivity.class);
			intent.putExtra("userTypeKey", 2);
			switch (v.getId()) {
			case R.id.sex://性别
				intent.putExtra("SearchKey", 28);
				startActivityForResult(intent, 28);
				break;
			case R.id.age://年龄
				intent.putExtra("SearchKey", 33);
				startActivityForResult(intent, 33);
				break;
			case R.id.type://类型
				intent.putExtra("SearchKey", 31);
				intent.putParcelableArrayListExtra("DetailInfoKey", likeTypes);
				startActivityForResult(intent, 31);
				break;

			default:
				break;
			}
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the filters unchanged. On OK, data is read
		// without a null check.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 27:
				AddressEntity addressEntity = (AddressEntity) data.getSerializableExtra("AddressKey");
				// A null name stands for the no-filter choice and resets the region code to 0.
				if(addressEntity.getName() != null){
					addressItem.setContent(addressEntity.getName());
					searchEntity.setRegionCode(addressEntity.getCode());
				}else{
					addressItem.setContent(getString(R.string.no_filter));
					searchEntity.setRegionCode(0);
				}
				
				break;
			case 28:
				ConditionEnitity enitity = (ConditionEnitity) data.getSerializableExtra("ModelSearchKey");
				// 0 maps to girl, 1 to boy, and any other value falls back to 2 (no filter).
				if(enitity.getSex() == 0){
					searchEntity.setSex(0);
					sexItem.setContent(R.string.girl);
				}else if(enitity.getSex() == 1){
					searchEntity.setSex(1);
					sexItem.setContent(R.string.boy);
				}else{
					searchEntity.setSex(2);
					sexItem.setContent(getString(R.string.no_filter));
				}
				break;
			case 33:
				ConditionEnitity ageEnitity = (ConditionEnitity) data.getSerializableExtra("ModelSearchKey");
				// A bound of 0 means open-ended. For example, low 3 and high 0 give min 3, max 0
				// and "3年以上"; low 0 and high 5 give "5年以下"; 3 and 5 give "3~5年"; both 0 clear the
				// filter.
				if(ageEnitity.getHight() == 0 && ageEnitity.getLow() != 0){
					searchEntity.setMinAge(ageEnitity.getLow());
					searchEntity.setMaxAge(0);
					ageItem.setContent(String.format("%d年以上", ageEnitity.getLow()));
				}else if(ageEnitity.getHight() != 0 && ageEnitity.getLow() == 0){
					searchEntity.setMinAge(0);
					searchEntity.setMaxAge(ageEnitity.getHight());
					ageItem.setContent(String.format("%d年以下", ageEnitity.getHight()));
				}else if(ageEnitity.getHight() != 0 && ageEnitity.getLow() != 0){
					searchEntity.setMinAge(ageEnitity.getLow());
					searchEntity.setMaxAge(ageEnitity.getHight());
					ageItem.setContent(String.format("%d~%d年", ageEnitity.getLow(),ageEnitity.getHight()));
				}else{
					searchEntity.setMinAge(0);
					searchEntity.setMaxAge(0);
					ageItem.setContent(getString(R.string.no_filter));
				}
				break;
			case 31:
				// Names are joined with "/" (A, B gives "A/B") and the type values are summed into
				// one int (1 and 4 give 5). An empty list shows no_filter and sends type 0.
				likeTypes = data.getParcelableArrayListExtra("CommonTypeKey");
				int type = 0;
				StringBuffer typeStr = new StringBuffer();
				for(int i = 0; i < likeTypes.size(); i++){
					if(i == (likeTypes.size() - 1)){
						typeStr.append(likeTypes.get(i).getName());
					}else{
						typeStr.append(likeTypes.get(i).getName()).append("/");
					}
					type += likeTypes.get(i).getType();
				}
				typeItem.setContent(TextUtils.isEmpty(typeStr) ? getString(R.string.no_filter) : typeStr.toString());
				searchEntity.setModelType(type);
				break;

			default:
				break;
			}
			
		}
	}

	@Override
	public void onSearch() {
		// Shows back_search so the user can clear the text search.
		findViewById(R.id.back_search).setVisibility(View.VISIBLE);
	}

	@Override
	public void onCancel(int action) {
		switch (action) {
		case 0:
			finish();
			break;
		case 1:
			searchBar.reset();
			findViewById(R.id.back_search).setVisibility(View.GONE);
			break;
		case 2:
			// This local shadows the field, so the name search carries only the name and sex 2,
			// without the chosen filters.
			UserSearchEntity searchEntity = new UserSearchEntity();
			searchEntity.setSex(2);
			searchEntity.setName(searchBar.getText());
			Intent intent = new Intent(CameraManSearchActivity.this,
					SearchResultActivity.class);
			intent.putExtra("ModelSearchKey", searchEntity);
			intent.putExtra("userTypeKey", 2);
			startActivity(intent);
			break;

		default:
			break;
		}

	}


}
