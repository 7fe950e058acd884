/*
 * Closes the message dialog it was created with when that dialog's button is clicked.
 */
package com.tellania.dialog;

import android.view.View;

 class MessageDialogDismissListener implements android.view.View.OnClickListener {
	final MessageDialog dialog;

	MessageDialogDismissListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}

}
