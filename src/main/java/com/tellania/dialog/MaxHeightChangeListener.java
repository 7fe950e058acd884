/*
 * Stores the new maximum index on the dialog. If it drops below the minimum, the minimum picker is
 * pulled down to match: moving max to 20 while min is 31 sets both to 20.
 */
package com.tellania.dialog;

import com.ladeng.date.NumberPicker;

class MaxHeightChangeListener implements NumberPicker.OnValueChangeListener {
	final HeightPickerDialog dialog;

	MaxHeightChangeListener(HeightPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onValueChange(NumberPicker numberpicker, int oldValue, int newValue) {
		dialog.maxHeight = newValue;
		// keep the minimum from exceeding the maximum
		if (dialog.maxHeight < dialog.minHeight) {
			dialog.minHeight = dialog.maxHeight;
			dialog.minPicker.setValue(dialog.minHeight);
	    }
	}
}
