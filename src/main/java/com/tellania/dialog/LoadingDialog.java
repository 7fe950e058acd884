/*
 * Blocking progress dialog: the back key and outside touches cannot close it, so the caller must
 * dismiss it. showMessage updates the optional text and calls show only if the dialog is not
 * already showing, so repeated calls just change the message.
 */
package com.tellania.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tellania.R;

import net.ralrodex.frameworks.util.StringUtil;

public class LoadingDialog extends Dialog {
    private TextView messageText;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog_bg_style);
        setContentView(LayoutInflater.from(context).inflate(R.layout.loading_layout, null));
        messageText = (TextView) findViewById(R.id.msg_txt);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void showMessage(String message) {
        if (StringUtil.isNotEmpty(message)) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        } else {
            messageText.setVisibility(View.GONE);
        }
        if (!isShowing()) {
            show();
        }
    }
}
