/*
 * Closes the height picker dialog it holds on click, without calling the dialog's height listener.
 */
package com.tellania.dialog;

import android.view.View;

 class CancelClickListener implements android.view.View.OnClickListener {
	final HeightPickerDialog dialog;

	CancelClickListener(HeightPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
