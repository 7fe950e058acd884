/*
 * Shows a single-choice list of filter options for the activity search screen. The caller passes
 * one of the codes 33 to 36 under "ActivityIdKey". initViews uses that code to pick the header
 * title and the AppHelper option list. ConditionAdapter then renders the list, with row 0 always
 * labelled as no filter. Each row's click goes to a ConditionItemClickListener built from the
 * adapter and the row position.
 */
package com.tellania.activity.annouce;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.HeaderView;
import com.tellania.entity.ActivityConditionEntity;
import com.tellania.photo.AppHelper;

import java.util.List;

public class ActivityConditionActivity extends BaseActivity{
	
	private ListView conditionList;
	private ConditionAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition_layout);
	}

	@Override
	public void initViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.showBackButton();
		conditionList = (ListView) findViewById(R.id.condition_list);
		// Without the extra the id defaults to 0, which matches no case, so no title or option
		// list is chosen.
		int modelId = getIntent().getIntExtra("ActivityIdKey", 0);
		List<ActivityConditionEntity> entities = null;
		// Request codes used by ActivitySearchActivity select the condition list
		switch(modelId) {
		case 33:
			headerView.setTitle(R.string.activity_status);
			entities = AppHelper.buildActivityStatusOptions();
			break;
		case 34:
			headerView.setTitle(R.string.activity_role);
			entities = AppHelper.buildUserTypeOptions();
			break;
		case 35:
			headerView.setTitle(R.string.activity_need_role);
			entities = AppHelper.buildModelOptions();
			break;
		case 36:
			headerView.setTitle(R.string.activity_need_role_sex);
			entities = AppHelper.buildGenderOptions();
			break;
		}
		// The activity itself is passed as the Context that the adapter uses to inflate its rows.
		adapter = new ConditionAdapter(entities, this);
		conditionList.setAdapter(adapter);
	}

	@Override
	public String getTitleText() {
		return null;
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}
	
	class ConditionAdapter extends BaseAdapter {
		
		/**
		 * Keeps a reference to the enclosing screen alongside the plain Context field.
		 */
		final ActivityConditionActivity activity = ActivityConditionActivity.this;
		private Context context;
		List<ActivityConditionEntity> entities;
		
		public ConditionAdapter(List<ActivityConditionEntity> entities, Context context) {
			this.entities = entities;
			this.context = context;
		}

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public Object getItem(int position) {
			return entities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConditionViewHolder viewHolder = null;
			// Holder pattern: a row is inflated and looked up only once, then its holder is stored
			// as the tag so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ConditionViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.condition_item, null);
				viewHolder.contentView = (TextView)convertView.findViewById(R.id.content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ConditionViewHolder) convertView.getTag();
			}
			// Row 0 shows the no_filter text instead of its entity's title, so the first entry of
			// each AppHelper list acts as the "no filter" choice. ActivitySearchActivity expects
			// the chosen entity back under "ModelSearchKey".
			if (position == 0) {
				viewHolder.contentView.setText(R.string.no_filter);
			} else {
				viewHolder.contentView.setText(entities.get(position).getTitle());
			}
			// A new listener is attached on every bind because a recycled row may now stand for a
			// different position.
			convertView.setOnClickListener(new ConditionItemClickListener(this, position));
			return convertView;
		}
		
	}

	private static class ConditionViewHolder {
		public TextView contentView;
	}

}
