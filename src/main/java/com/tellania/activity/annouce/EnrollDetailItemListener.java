/*
 * Confirm handler that opens the model card preview for the enrollment screen's `detailId`;
 * cancelling does nothing.
 */
package com.tellania.activity.annouce;

import android.content.Intent;

import com.tellania.dialog.ConfirmDialog;

class EnrollDetailItemListener implements ConfirmDialog.ConfirmListener {
    final EnrollDetailActivity activity;

    EnrollDetailItemListener(EnrollDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(ConfirmDialog confirmDialog) {
        // The intent is built on the static currentInstance, while startActivity and detailId come
        // from the stored activity.
        Intent intent = new Intent(EnrollDetailActivity.currentInstance, ModelCardPreActivity.class);
        intent.putExtra("DetailIdKey", activity.detailId);
        activity.startActivity(intent);
    }

    @Override
    public void onCancel(ConfirmDialog confirmDialog) {

    }
}
