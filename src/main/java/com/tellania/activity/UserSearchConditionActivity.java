/*
 * Lets the user pick a search condition from a list chosen by the SearchKey code in the launching
 * intent. For codes 31 and 32 the list is multi-select. Entries matching the types passed under
 * DetailInfoKey start out selected, and the OK button returns the selected type entities under
 * CommonTypeKey. Rows are rendered by content type (sex, numeric range or named type). Type rows
 * get ConditionItemClickListener and all other rows get ConditionSelectClickListener.
 */
package com.tellania.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.HeaderView;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.ConditionEnitity;
import com.tellania.photo.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class UserSearchConditionActivity extends BaseActivity implements HeaderView.HeaderListener {

	private ListView listView;
	private ConditionAdapter adapter;
	/**
	 * The condition code that initViews switches on (24–26 and 28–33); the adapter also uses it to
	 * word ranges.
	 */
	private int searchType;
	/**
	 * Created only for codes 31 and 32. It holds the chosen entries and is shared by reference
	 * with the adapter.
	 */
	private ArrayList<ConditionEnitity> selectedList;
	/**
	 * When true, a type row at position 0 shows its check icon even though it is not in
	 * selectedList.
	 */
	boolean noFilterSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition_layout);
	}

	@Override
	public void initViews() {
		listView = (ListView) findViewById(R.id.condition_list);
		// A missing extra defaults to 0, which matches no case and leaves list null.
		searchType = getIntent().getIntExtra("SearchKey", 0);
		int userType = getIntent().getIntExtra("userTypeKey", 0);
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.setHeaderListener(this);
		headerView.showBackButton();
		List<ConditionEnitity> list = null;
		switch (searchType) {
		case 28:
			headerView.setTitle(R.string.gender);
			list = AppHelper.buildSortConditions();
			break;
		case 29:
			headerView.setTitle(R.string.height);
			list = AppHelper.buildHeightConditions();
			break;
		case 25:
			headerView.setTitle(R.string.bust);
			list = AppHelper.buildBustConditions();
			break;
		case 24:
			headerView.setTitle(R.string.hipline);
			list = AppHelper.buildHipConditions();
			break;
		case 26:
			headerView.setTitle(R.string.waist);
			list = AppHelper.buildWaistConditions();
			break;
		case 30:
			headerView.setTitle(R.string.weight);
			list = AppHelper.buildWeightConditions();
			break;
		case 31:
			// userType 1 gets model types; any other value gets cameraman types.
			if (userType == 1) {
				headerView.setTitle(R.string.model_type);
				list = AppHelper.buildModelTypeConditions();
			} else {
				headerView.setTitle(R.string.cameraman_like_type);
				list = AppHelper.buildCameraManTypeConditions();
			}
			selectedList = new ArrayList<ConditionEnitity>();
			// Preselected types come from DetailInfoKey when it is present; without it nothing
			// starts selected.
			ArrayList<CommonTypeEntity> defaultTypes = getIntent().getExtras()
					.containsKey("DetailInfoKey") ? getIntent().getExtras()
					.getParcelableArrayList("DetailInfoKey") : null;
			markSelected(list, defaultTypes);
			headerView.setRightText(R.string.ok);
			break;
		case 32:
			headerView.setTitle(R.string.model_tag);
			list = AppHelper.buildModelTagConditions();
			selectedList = new ArrayList<ConditionEnitity>();
			ArrayList<CommonTypeEntity> defaultTags = getIntent().getExtras()
					.containsKey("DetailInfoKey") ? getIntent().getExtras()
					.getParcelableArrayList("DetailInfoKey") : null;
			markSelected(list, defaultTags);
			headerView.setRightText(R.string.ok);
			break;
		case 33:
			headerView.setTitle(R.string.cameraman_age);
			list = AppHelper.buildAgeConditions();
			break;
		}
		adapter = new ConditionAdapter(list, this, selectedList);
		listView.setAdapter(adapter);
	}

	/**
	 * Adds to selectedList, for each preselected type, the first list entry with the same type
	 * number, and skips entries that have no type entity. Defaults with types 2 and 5 select the
	 * first entries typed 2 and 5; a default with no match adds nothing.
	 */
	private void markSelected(List<ConditionEnitity> list,
			ArrayList<CommonTypeEntity> defaultTypes) {
		if (defaultTypes != null) {
			for (int i = 0; i < defaultTypes.size(); ++i) {
				CommonTypeEntity detailType = defaultTypes.get(i);
				for (int j = 0; j < list.size(); ++j) {
					CommonTypeEntity type = list.get(j).getTypeEntity();
					if (type == null) {
						continue;
					}
					if (detailType.getType() == type.getType()) {
						selectedList.add(list.get(j));
						break;
					}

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
		return 0;
	}

	@Override
	public void onLeftClick() {
	}

	/**
	 * Puts the selected entries' type entities, in selection order, into the launching intent
	 * under CommonTypeKey and returns that intent as the OK result.
	 */
	@Override
	public void onRightClick() {
		ArrayList<CommonTypeEntity> resultList = new ArrayList<CommonTypeEntity>();
		for (int i = 0; i < selectedList.size(); ++i) {
			resultList.add(selectedList.get(i).getTypeEntity());
		}
		getIntent().putExtra("CommonTypeKey", resultList);
		setResult(RESULT_OK, getIntent());
		finish();
	}

	/**
	 * Renders the condition list. It holds the activity's own selectedList, so changes to the
	 * selection show on the next redraw.
	 */
	class ConditionAdapter extends BaseAdapter {

		final UserSearchConditionActivity activity = UserSearchConditionActivity.this;

		List<ConditionEnitity> conditions;
		private Context context;
		ArrayList<ConditionEnitity> selectedItems;

		public ConditionAdapter(List<ConditionEnitity> list, Context c,
				ArrayList<ConditionEnitity> selectedList) {
			conditions = list;
			context = c;
			selectedItems = selectedList;
		}

		@Override
		public int getCount() {
			return conditions.size();
		}

		@Override
		public Object getItem(int position) {
			return conditions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its text and icon lookups in the tag, so they are only found
			// once.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.condition_item, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.content);
				holder.icon = (ImageView) convertView.findViewById(R.id.choose);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row 0 always reads "no filter", whatever its entry holds.
			if (position == 0) {
				holder.textView.setText(R.string.no_filter);
			} else {
				ConditionEnitity cf = conditions.get(position);
				// Content type 0 is sex: 0 shows the girl label and any other value shows the boy
				// label.
				if (cf.getContentType() == 0) {
					if (cf.getSex() == 0) {
						holder.textView.setText(R.string.girl);
					} else {
						holder.textView.setText(R.string.boy);
					}
				} else if (cf.getContentType() == 3) {
					// Content type 3 is a range. A low of 0 means only an upper bound and a high
					// of 0 means only a lower bound. Codes 26 and 30 put a less-than or more-than
					// word before the number; other codes put the up or down word after the unit.
					if (cf.getLow() == 0) {
						if (searchType != 26
								&& searchType != 30) {
							holder.textView
									.setText(String.format("%d%s%s",
											cf.getHight(), cf.getUnit(),
											getString(R.string.down_unit)));
						} else {
							holder.textView.setText(String.format("%s%d%s",
									getString(R.string.less_than_unit),
									cf.getHight(), cf.getUnit()));
						}
					} else {
						if (cf.getHight() == 0) {
							if (searchType != 26
									&& searchType != 30) {
								holder.textView.setText(String.format(
										"%d%s%s", cf.getLow(), cf.getUnit(),
										getString(R.string.up_unit)));
							} else {
								holder.textView.setText(String.format("%s%d%s",
										getString(R.string.more_than_unit),
										cf.getLow(), cf.getUnit()));
							}
						} else

						{
							// With both bounds set, low 160, high 170 and unit "cm" print
							// "160~170cm".
							holder.textView.setText(String.format(
									"%d~%d%s", cf.getLow(), cf.getHight(),
									cf.getUnit()));
						}
					}
				} else if (cf.getContentType() == 2) {
					// Content type 2 shows the name of the type entity.
					holder.textView.setText(cf.getTypeEntity().getName());
				}
			}

			// Only type rows show a check icon. It is visible when the entry is selected or, for
			// row 0, when noFilterSelected is set.
			if (conditions.get(position).getContentType() == 2) {
				if (selectedItems.contains(conditions.get(position))
						|| (position == 0 && noFilterSelected)) {
					holder.icon.setVisibility(View.VISIBLE);
				} else {
					holder.icon.setVisibility(View.GONE);
				}
				// A new listener on each bind carries the current position, because recycled views
				// move between positions.
				convertView.setOnClickListener(new ConditionItemClickListener(
						this, position));

			} else {
				convertView
						.setOnClickListener(new ConditionSelectClickListener(
								this, position));

			}

			return convertView;
		}

	}

	private static class ViewHolder {
		public TextView textView;
		public ImageView icon;
	}

}
