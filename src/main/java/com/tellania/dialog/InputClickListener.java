/*
 * Shared click handler for InputDialog's two buttons: every tap closes the dialog, and only the ok
 * button, when a listener is set, first passes the current text to onInputConfirmed.
 */
package com.tellania.dialog;

import android.view.View;

import com.tellania.R;

class InputClickListener implements View.OnClickListener {
    final InputDialog dialog;

    InputClickListener(InputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                break;
            case R.id.ok_btn:
                if (dialog.listener != null) {
                    dialog.listener.onInputConfirmed(dialog, dialog.inputEdit.getText().toString());
                }
                break;
            default:
                break;
        }
        // Runs for cancel and unknown ids alike, after the text has been read.
        dialog.dismiss();
    }
}
