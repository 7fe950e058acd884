/*
 * Calls saveCard on ModelCardActivity when the user confirms the dialog. Cancelling does nothing,
 * so saveCard is not called.
 */
package com.tellania.activity.model;

import com.tellania.dialog.ConfirmDialog;

/**
 * 确认后开始上传
 */
class ModelCardRefreshListener implements ConfirmDialog.ConfirmListener {

	final ModelCardActivity activity;

	ModelCardRefreshListener(ModelCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(ConfirmDialog dialog) {
		activity.saveCard();
	}

	@Override
	public void onCancel(ConfirmDialog dialog) {

	}

}
