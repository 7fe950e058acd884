/*
 * Click handler for ModelCardDialog's create button: it dismisses the dialog first, then passes
 * the stored context and ModelHomeActivity to AppHelper.openActivity.
 */
package com.tellania.dialog;

import android.content.Context;
import android.view.View;

import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.photo.AppHelper;

class ModelCardCreateListener implements View.OnClickListener {
    final ModelCardDialog dialog;
    private final Context context;

    ModelCardCreateListener(ModelCardDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        AppHelper.openActivity(context, ModelHomeActivity.class);
    }
}
