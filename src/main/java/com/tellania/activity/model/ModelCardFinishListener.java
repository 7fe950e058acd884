/*
 * Finishes ModelCardActivity when the user confirms the dialog. Cancelling does nothing and leaves
 * the activity open.
 */
package com.tellania.activity.model;

import com.tellania.dialog.ConfirmDialog;

/**
 * 关闭页面
 */
class ModelCardFinishListener implements ConfirmDialog.ConfirmListener {

	final ModelCardActivity activity;

	ModelCardFinishListener(ModelCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(ConfirmDialog dialog) {
		activity.finish();
	}

	@Override
	public void onCancel(ConfirmDialog dialog) {

	}

}
