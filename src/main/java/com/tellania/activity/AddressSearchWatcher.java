/*
 * Reacts to edits in AddressActivity's search box by writing straight into that activity's fields.
 * Emptying the box hides the clear button, restores the recent/hot header once and reloads the
 * full address list. Any text starts a fresh background search task.
 */
package com.tellania.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.tellania.R;

import java.util.concurrent.Executors;

class AddressSearchWatcher implements TextWatcher {

	final AddressActivity activity;

	AddressSearchWatcher(AddressActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int lengthBefore,
			int lengthfater) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// TextUtils.isEmpty is true for both null and zero length, so clearing the box always
		// takes this branch.
		if (TextUtils.isEmpty(s)) {
			activity.findViewById(R.id.clear_text).setVisibility(View.GONE);
			// headerAdded stops recentHotView from being added a second time when the box is
			// emptied again.
			if (!activity.headerAdded) {
				activity.cityList.addHeaderView(activity.recentHotView);
				activity.headerAdded = true;
			}
			activity.updateAddressList();
		} else {
			activity.findViewById(R.id.clear_text).setVisibility(View.VISIBLE);
			// The previous task is cancelled so only the latest query keeps running; typing "ab"
			// cancels the task started for "a".
			if (activity.searchTask != null) {
				activity.searchTask.cancel(true);
			}
			activity.searchTask = activity.new AddressSearchTask();
			activity.searchTask.executeOnExecutor(
					Executors.newCachedThreadPool(), new Void[] {});
		}
	}

}
