/*
 * Closes the card dialog it was built with when the attached view is tapped.
 */
package com.tellania.activity.model;

import android.view.View;

/**
 * cancel
 */
class DismissClickListener implements View.OnClickListener {

	final ModelHomeActivity.ModelCardDialog dialog;

	DismissClickListener(ModelHomeActivity.ModelCardDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
