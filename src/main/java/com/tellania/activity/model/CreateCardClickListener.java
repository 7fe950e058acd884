/*
 * Handles the create-card button. A running heartbeat request blocks with the saving toast. If
 * height, weight and waist are all non-zero, a confirm dialog with the creation hint hands
 * confirmation to CreateCardConfirmListener. Otherwise a single-button dialog shows the
 * model_card_creat_pro text.
 */
package com.tellania.activity.model;

import android.text.Html;
import android.view.View;

import com.tellania.R;
import com.tellania.dialog.ConfirmDialog;
import com.tellania.dialog.MessageToast;

/**
 * 制作名片点击弹框
 */
class CreateCardClickListener implements View.OnClickListener {

	final ModelHomeActivity activity;

	CreateCardClickListener(ModelHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if ((activity.heartbeatRequest != null) && 
				activity.heartbeatRequest.isRunning()) {
			MessageToast.showResource(
					R.string.model_card_saving);
		} else if ((activity.modelInfo.getHeight() != 0) &&
				(activity.modelInfo.getWeight() != 0) &&
				(activity.modelInfo.getWaist() != 0)) {
			ConfirmDialog dialog = 
					new ConfirmDialog(ModelHomeActivity.instance);
			dialog.setListener(
					new CreateCardConfirmListener(this));
			dialog.showColoredContent(Html
					.fromHtml(activity
							.getString(R.string.model_card_creat_hint)));
		} else {
			final ConfirmDialog dialog = 
					new ConfirmDialog(ModelHomeActivity.instance);
			// The activity instance itself is the listener here, so its own confirm handling
			// decides what follows this dialog.
			dialog.setListener(ModelHomeActivity.instance);
			dialog.showSingleButton(activity.getString(
					R.string.model_card_creat_pro));
		}
	}
}
