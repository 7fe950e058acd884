/*
 * On confirmation, copies height, waist, hipline, weight, name and bust from the model home
 * activity's modelInfo into a new ModelEntity with user type 1. It then starts ModelCardActivity
 * with that entity under the ModelIdKey extra. Cancelling does nothing.
 */
package com.tellania.activity.model;

import android.content.Intent;

import com.tellania.dialog.ConfirmDialog;
import com.tellania.entity.ModelEntity;

/**
 * 是否确认制作名片
 */
class CreateCardConfirmListener implements ConfirmDialog.ConfirmListener {

	/**
	 * This is kept only to reach its activity field, so every profile value read on confirm goes
	 * through the listener that opened the dialog.
	 */
	final CreateCardClickListener parentListener;

	CreateCardConfirmListener(CreateCardClickListener parentListener) {
		this.parentListener = parentListener;
	}

	@Override
	public void onConfirm(ConfirmDialog dialog) {
		Intent intent =
				new Intent(ModelHomeActivity.instance,
						ModelCardActivity.class);
		final ModelEntity entity =
				new ModelEntity();
		entity.setHeight(
				parentListener.activity.
				modelInfo.getHeight());
		entity.setWaist(
				parentListener.activity.
				modelInfo.getWaist());
		entity.setHipline(
				parentListener.activity.
				modelInfo.getHipline());
		entity.setWeight(
				parentListener.activity.
				modelInfo.getWeight());
		entity.setName(
				parentListener.activity.
				modelInfo.getName());
		entity.setBust(
				parentListener.activity.
				modelInfo.getBust());
		entity.setUserType(1);
		intent.putExtra("ModelIdKey", entity);
		parentListener.activity.startActivity(intent);
	}

	@Override
	public void onCancel(ConfirmDialog dialog) {
		
	}

}
