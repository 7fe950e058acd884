/*
 * On click, takes both pickers' values as indices into the dialog's heights labels, parses each
 * label as an integer, hands the pair to the dialog's listener, then dismisses the dialog.
 */
package com.tellania.dialog;

import android.view.View;

 class ConfirmClickListener implements android.view.View.OnClickListener {

	final HeightPickerDialog dialog;

	ConfirmClickListener(HeightPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// A picker value of 0 selects heights[0], so the reported numbers are the label texts, not
		// the indices.
		dialog.listener.onHeightsChosen(Integer.parseInt(dialog.heights[dialog.minPicker.getValue()]), Integer.parseInt(dialog.heights[dialog.maxPicker.getValue()]));
		dialog.dismiss();
	}

}
