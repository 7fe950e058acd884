/*
 * Prompt dialog that shows itself as soon as it is constructed. Its cancel button only closes it,
 * and its create button closes it and opens ModelHomeActivity; outside touches do not close it.
 */
package com.tellania.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageButton;

import com.tellania.R;

public class ModelCardDialog extends Dialog {

    public ModelCardDialog(Context context) {
        super(context, R.style.loading_dialog_bg_style);
        setContentView(R.layout.y_model_card);
        ImageButton cancle = (ImageButton) findViewById(R.id.cancle);
        ImageButton creat = (ImageButton) findViewById(R.id.creat);
        setCanceledOnTouchOutside(false);
        cancle.setOnClickListener(new ModelCardCancelListener(this));
        creat.setOnClickListener(new ModelCardCreateListener(this, context));
        show();
    }
}
