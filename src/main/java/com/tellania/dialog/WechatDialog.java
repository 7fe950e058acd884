/*
 * Shows a dialog holding one image, set to the wechat drawable; tapping that image or tapping
 * outside the dialog closes it.
 */
package com.tellania.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tellania.R;

public class WechatDialog extends Dialog {
    public WechatDialog(Activity activity) {
        super(activity, R.style.loading_dialog_bg_style);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.wechat_dialog, null);
        ImageView chat = (ImageView) layout.findViewById(R.id.chat);
        // The image is the only close control inside the dialog, through
        // WechatDialogDismissListener.
        chat.setImageResource(R.drawable.wechat);
        chat.setOnClickListener(new WechatDialogDismissListener(this));
        setCanceledOnTouchOutside(true);
        setContentView(layout);
    }
}
