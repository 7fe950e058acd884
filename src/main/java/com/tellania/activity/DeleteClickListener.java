/*
 * Gathers the uids of the checked users on CollectionActivity's current tab into one
 * comma-separated string and asks the activity to delete them.
 */
package com.tellania.activity;

import android.view.View;

import com.tellania.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

import net.ralrodex.frameworks.util.StringUtil;

class DeleteClickListener implements View.OnClickListener {

	final CollectionActivity activity;

	DeleteClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		StringBuffer stringBuffer = new StringBuffer();
		List<UserEntity> items = new ArrayList<UserEntity>();
		// Tabs 0, 1 and 2 read the model, cameraman and business lists; any other tab leaves items
		// empty, so nothing is deleted.
		switch (activity.currentTab) {
		case 0:
			items.addAll(activity.modelItems);
			break;
		case 1:
			items.addAll(activity.cameraManItems);
			break;
		case 2:
			items.addAll(activity.bizItems);
			break;
		}
		for (int i = 0; i < items.size(); ++i) {
			UserEntity user = items.get(i);
			if (user.isCheck()) {
				stringBuffer.append(user.getUid()).append(",");
			}
		}
		String ids = stringBuffer.toString();
		// Checked uids 5 and 9 give "5,9," and then "5,9". With nothing checked the string is
		// empty and deleteItems is not called.
		if (StringUtil.isNotEmpty(ids)) {
			// drop the trailing separator
			ids = ids.substring(0, ids.length() - 1);
			activity.deleteItems(ids, activity.currentTab);
		}
	}

}
