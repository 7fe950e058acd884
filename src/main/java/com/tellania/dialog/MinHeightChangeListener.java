/*
 * Stores the new minimum index on the dialog. If it rises above the maximum, the maximum picker is
 * pushed up to match: moving min to 40 while max is 31 sets both to 40.
 */
package com.tellania.dialog;

import com.ladeng.date.NumberPicker;

class MinHeightChangeListener implements
NumberPicker.OnValueChangeListener {

	final HeightPickerDialog dialog;

	MinHeightChangeListener(HeightPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onValueChange(NumberPicker numberpicker, int oldValue, int newValue) {
		dialog.minHeight = newValue;
		// keep the maximum from falling below the minimum
		if (dialog.minHeight > dialog.maxHeight) {
			dialog.maxHeight = dialog.minHeight;
			dialog.maxPicker.setValue(dialog.maxHeight);
	     }
	}
}
