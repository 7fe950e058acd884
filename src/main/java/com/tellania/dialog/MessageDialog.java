/*
 * Shows a text message with a single button that closes the dialog; show2 builds and shows one in
 * a single call.
 */
package com.tellania.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tellania.R;

public class MessageDialog extends Dialog {
	public static void show2(Context context, String message) {
		MessageDialog dialog = new MessageDialog(context, message);
		dialog.show();
	}

	public MessageDialog(Context context, String message) {
		super(context, R.style.loading_dialog_bg_style);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.my_dialog,null);
		TextView content = (TextView) layout.findViewById(R.id.content);
		content.setText(message);
		TextView button = (TextView) layout.findViewById(R.id.press);
		// Drawable alpha runs from 0 to 255, so 200 leaves both backgrounds about 78% opaque.
		content.getBackground().setAlpha(200);
		button.getBackground().setAlpha(200);
		button.setOnClickListener(new MessageDialogDismissListener(this));
		setContentView(layout);
		// Outside touches don't close it; only the button or the back key does.
		setCanceledOnTouchOutside(false);
	}
}
