/*
 * From the card dialog's menu, dismisses the dialog and opens ShowModelCardActivity. It passes the
 * viewed user's id as userIDKey and, as ModelIdKey, a ModelEntity with user type 1 built from the
 * modelInfo measurements and name.
 */
package com.tellania.activity.model;

import android.content.Intent;
import android.view.View;

import com.tellania.entity.ModelEntity;

/**
 * 弹框选中事件
 */
class ShowCardMenuClickListener implements View.OnClickListener {

	final ModelHomeActivity.ModelCardDialog dialog;

	ShowCardMenuClickListener(ModelHomeActivity.ModelCardDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		// The dialog is dismissed before the intent is built. Its activity field is still read for
		// every value below.
		dialog.dismiss();
		Intent showIntent = new Intent(
				ModelHomeActivity.instance,
				ShowModelCardActivity.class);
		showIntent.putExtra("userIDKey",
				dialog.activity.userId);
		
		final ModelEntity entity =
				new ModelEntity();
		entity.setHeight(
				dialog.activity.modelInfo.getHeight());
		entity.setWaist(
				dialog.activity.modelInfo.getWaist());
		entity.setHipline(
				dialog.activity.modelInfo.getHipline());
		entity.setWeight(
				dialog.activity.modelInfo.getWeight());
		entity.setName(
				dialog.activity.modelInfo.getName());
		entity.setUserType(1);
		entity.setBust(
				dialog.activity.modelInfo.getBust());
		showIntent.putExtra("ModelIdKey", entity);
		dialog.activity.startActivity(showIntent);
	}
}
