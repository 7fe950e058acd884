/*
 * Click handler for ModelCardDialog's cancel button; it only dismisses the dialog.
 */
package com.tellania.dialog;

import android.view.View;

class ModelCardCancelListener implements View.OnClickListener {
    final ModelCardDialog dialog;

    ModelCardCancelListener(ModelCardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
