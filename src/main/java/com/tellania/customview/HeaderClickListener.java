/*
 * Routes header clicks: the left-side views either close the hosting activity or call the
 * listener's left hook, the right-side views call its right hook, and any other id is ignored.
 */
package com.tellania.customview;

import android.view.View;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;

class HeaderClickListener implements View.OnClickListener{
	final HeaderView headerView;

	HeaderClickListener(final HeaderView headerView) {
		this.headerView = headerView;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_left_btn
				 || v.getId() == R.id.left_title) {
			// Finishing requires the header's context to be a BaseActivity, or the cast fails.
			if (headerView.backButtonShown) {
				((BaseActivity)headerView.getContext()).finish();
			} else {
				headerView.headerListener.onLeftClick();
			}
		} else if (v.getId() == R.id.header_right_btn
				|| v.getId() == R.id.header_right_txt
				|| v.getId() == R.id.header_right_layout){
			headerView.headerListener.onRightClick();
		}
	}
}
