/*
 * Shows two pickers over the same list of height labels, one for a minimum and one for a maximum.
 * The min and max change listeners write the picked indices into minHeight and maxHeight. When one
 * picker crosses the other, the listener moves the other picker too, so the minimum stays at or
 * below the maximum. OK turns both indices into numbers for the HeightListener, and Cancel only
 * closes the dialog.
 */
package com.tellania.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ladeng.date.NumberPicker;
import com.tellania.R;
import com.tellania.photo.AppHelper;

public class HeightPickerDialog extends Dialog {
	/**
	 * These hold picker indices, not heights. Both pickers start at index 31, so min equals max
	 * until the user moves one.
	 */
	int minHeight = 31;
    int maxHeight = 31;

    NumberPicker minPicker;
    NumberPicker maxPicker;
    private Button okButton;
    private Button cancelButton;

    HeightListener listener;
    String[] heights;
	public interface HeightListener {
        public void onHeightsChosen(int minHeight, int maxHeight);
    }
	public HeightPickerDialog(Context context) {
		super(context, R.style.loading_dialog_bg_style);
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.height_selecte, null);
		okButton = (Button) dialogView.findViewById(R.id.ok);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel);

        minPicker = (NumberPicker) dialogView.findViewById(R.id.min_height_picker);
        maxPicker = (NumberPicker) dialogView.findViewById(R.id.max_height_picker);

        // Each label must parse as an integer, because ConfirmClickListener reads the chosen
        // labels with Integer.parseInt.
        heights = AppHelper.createNumberRange(140, 198);

        maxPicker.setDisplayedValues(heights);
        maxPicker.setMaxValue(heights.length - 1);
        maxPicker.setValue(maxHeight);
        minPicker.setDisplayedValues(heights);
        minPicker.setMaxValue(heights.length - 1);
        minPicker.setValue(minHeight);

        
        setCanceledOnTouchOutside(false);
        maxPicker.setOnValueChangedListener(new MaxHeightChangeListener(this));
        minPicker.setOnValueChangedListener(new MinHeightChangeListener(this));
        
        okButton.setOnClickListener(new ConfirmClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        
        setContentView(dialogView);
	}
	public HeightListener getListener() {
		return listener;
	}
	public void setListener(HeightListener listener) {
		this.listener = listener;
	}
	
}
