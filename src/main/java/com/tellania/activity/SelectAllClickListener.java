/*
 * Toggles select-all on CollectionActivity's current tab. Every item on that tab gets the opposite
 * of allChosen and the tab's adapter redraws. The delete button then shows the new count, and
 * finally allChosen and the check icon flip.
 */
package com.tellania.activity;

import android.view.View;

import com.tellania.R;

class SelectAllClickListener implements View.OnClickListener {
	final CollectionActivity activity;

	SelectAllClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// allChosen still holds the old state here. When it is false, every item is checked and
		// the count becomes the list size; when it is true, all items are cleared and the count is
		// 0.
		switch (activity.currentTab) {
		case 0:
			for (int i = 0; i < activity.modelItems.size(); ++i) {
				activity.modelItems.get(i).setCheck(!activity.allChosen);
			}
			activity.modelAdapter.notifyDataSetChanged();
			activity.selectedCount = activity.allChosen ? 0 : activity.modelItems
					.size();
			break;
		case 1:
			for (int i = 0; i < activity.cameraManItems.size(); ++i) {
				activity.cameraManItems.get(i).setCheck(!activity.allChosen);
			}
			activity.cameraManAdapter.notifyDataSetChanged();
			activity.selectedCount = activity.allChosen ? 0 : activity.cameraManItems
					.size();
			break;
		case 2:
			for (int i = 0; i < activity.bizItems.size(); ++i) {
				activity.bizItems.get(i).setCheck(!activity.allChosen);
			}
			activity.bizAdapter.notifyDataSetChanged();
			activity.selectedCount = activity.allChosen ? 0 : activity.bizItems.size();
			break;
		}
		// The count is appended in parentheses after the delete string, so three selected items
		// end in "(3)".
		activity.deleteButton.setText(String.format("%s(%d)",
				activity.getString(R.string.delete), activity.selectedCount));
		// This flip must come after the loops and the count have read the old value; moving it
		// earlier would invert both.
		activity.allChosen = !activity.allChosen;
		// The icon follows the new state: the unselected drawable when cleared, the selected
		// drawable when everything is checked.
		if (!activity.allChosen) {
			activity.allChoose.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
					.getDrawable(R.drawable.picture_unselected), null, null, null);
		} else {
			activity.allChoose.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
					.getDrawable(R.drawable.pictures_selected), null, null, null);
		}
	}
}
