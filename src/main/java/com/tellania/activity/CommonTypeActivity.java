/*
 * Lets the user pick types from a grid in one of three modes read from the CommonTypeKey extra:
 * model, tag or category. onCreate sets the hint text and calls loadTypes, which takes the
 * matching map from MMApplication. A mode of 0 closes the screen with an error toast, and a
 * missing map starts the matching request and closes with a loading toast. Otherwise the map's
 * values become the grid's list, entries whose type matches one in the CommonTypedKey extra are
 * marked selected, and the ok button gets a confirm listener given this activity.
 */
package com.tellania.activity;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.activity.adapter.GradeSelectAdapter;
import com.tellania.activity.base.BaseActivity;
import com.tellania.application.MMApplication;
import com.tellania.customview.HeaderView;
import com.tellania.entity.CommonTypeEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CommonTypeActivity extends BaseActivity implements HeaderView.HeaderListener {

	public static final int TYPE_MODEL = 1;
	public static final int TYPE_TAG = 2;
	public static final int TYPE_CATEGORY = 3;
	private HeaderView headerView;
	private GridView typeGrid;

	ArrayList<CommonTypeEntity> typeList;
	private GradeSelectAdapter typeAdapter;
	private LinkedHashMap<String, CommonTypeEntity> typeMap;
	int typeMode = 0;
	private ArrayList<CommonTypeEntity> selectedTypes;

	@Override
	public void initViews() {
		typeGrid = (GridView) findViewById(R.id.type_grid);
		headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.showBackButton();
		headerView.setHeaderListener(this);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_model_type_filter);
		// 0 means the extra is absent, which loadTypes treats as an error.
		typeMode = getIntent().getIntExtra("CommonTypeKey", 0);
		selectedTypes = getIntent().getParcelableArrayListExtra("CommonTypedKey");
		if (typeMode == TYPE_TAG) {
			((TextView) findViewById(R.id.hint)).setText(R.string.tag_hint);
		} else {
			((TextView) findViewById(R.id.hint)).setText(R.string.type_hint);
		}
		loadTypes();
	}

	private void loadTypes() {
		switch (typeMode) {
		case 0:
			Toast.makeText(this, R.string.request_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		case TYPE_CATEGORY:
			typeMap = MMApplication.getInstance().getThirdCommonTypeMap();
			if (typeMap == null) {
				super.requestPhotoTypes();
				Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			break;
		case TYPE_MODEL:
			typeMap = MMApplication.getInstance().getCommonTypeMap();
			if (typeMap == null) {
				super.requestModelTypes();
				Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			break;
		case TYPE_TAG:
			typeMap = MMApplication.getInstance().getSecondCommonTypeMap();
			if (typeMap == null) {
				super.requestModelLabels();
				Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			break;
		}
		// LinkedHashMap values keep their insertion order, which becomes the grid order.
		typeList = new ArrayList<CommonTypeEntity>(typeMap.values());
		markSelected();
		// The adapter gets 3 in tag mode and 2 otherwise, plus the preselected list.
		typeAdapter = new GradeSelectAdapter(typeList, this, typeMode == TYPE_TAG ? 3 : 2, selectedTypes);
		typeGrid.setAdapter(typeAdapter);
		findViewById(R.id.ok).setOnClickListener(new CommonTypeConfirmListener(this));
	}

	@Override
	public void onLeftClick() {
	}

	@Override
	public void onRightClick() {
	}

	@Override
	public String getTitleText() {
		return getString(R.string.type_page);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}

	/**
	 * Marks an entity selected only if some preselected entity has the same getType value. With no
	 * preselected list every entity is cleared, so earlier marks on the map's shared entities do
	 * not carry over.
	 */
	private void markSelected() {
		CommonTypeEntity entity;
		if (typeList != null)
			for (int i = 0; i < typeList.size(); i++) {
				entity = typeList.get(i);
				boolean selected = false;
				if (selectedTypes != null && selectedTypes.size() > 0) {
					for (int j = 0; j < selectedTypes.size(); j++) {
						if (selectedTypes.get(j).getType() == entity.getType()) {
							selected = true;
						}
					}
				}
				entity.setSelected(selected);
			}
	}
	@Override
	public int getNetworkStatus() {
		return 0;
	}

}
