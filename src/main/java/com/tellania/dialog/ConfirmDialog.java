/*
 * Message dialog with a confirm button and an optional cancel button. The caller picks content and
 * layout by calling one of the three show methods, which configure the views and then show the
 * dialog. A button tap reports to the optional ConfirmListener and always dismisses. Each show
 * method sets only the properties it lists, so when an instance is shown again, changes from an
 * earlier call can carry over.
 */
package com.tellania.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.tellania.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private ConfirmListener listener;
    /**
     * Stored for the caller only and never read by the dialog, so a listener can use getResultCode
     * to tell several confirmations apart.
     */
    private int resultCode;
    private TextView contentText;
    private TextView doneButton;
    private TextView cancelButton;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.loading_dialog_bg_style);
        setContentView(R.layout.my_base_dialog);
        contentText = (TextView) findViewById(R.id.content);
        doneButton = (TextView) findViewById(R.id.done);
        cancelButton = (TextView) findViewById(R.id.cancle);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Outside touches do not close the dialog; the back key still can, and then neither
        // listener method is called.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done:
                if (listener != null) {
                    // In both branches the listener runs before dismiss.
                    listener.onConfirm(this);
                }
                dismiss();
                break;
            case R.id.cancle:
                if (listener != null) {
                    listener.onCancel(this);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void showSingleButton(String content) {
        contentText.setText(content);
        doneButton.setText(R.string.chat_button);
        findViewById(R.id.line).setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        // The other show methods do not reset this background, so it stays if the instance is
        // shown again.
        doneButton.setBackgroundResource(R.xml.my_dialog_selector);
        show();
    }

    public void showTwoButtons(String content) {
        contentText.setText(content);
        doneButton.setText(R.string.filter_ok);
        cancelButton.setText(R.string.cancel);
        findViewById(R.id.line).setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        show();
    }

    public void showColoredContent(Spanned content) {
        contentText.setText(content);
        doneButton.setText(R.string.filter_ok);
        // The red text colour likewise stays for later showTwoButtons calls on this instance.
        doneButton.setTextColor(Color.RED);
        cancelButton.setText(R.string.cancel);
        findViewById(R.id.line).setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        show();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public static interface ConfirmListener {
        void onConfirm(ConfirmDialog dialog);

        void onCancel(ConfirmDialog dialog);
    }
}
