/*
 * Handles both buttons of MeasurementDialog: on ok with a listener set, it turns each picker's
 * current label into an int and reports bust, waist and hipline; every tap closes the dialog.
 */
package com.tellania.dialog;

import android.view.View;

import com.tellania.R;

class MeasurementClickListener implements View.OnClickListener {
    final MeasurementDialog dialog;

    MeasurementClickListener(MeasurementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ok_btn && dialog.listener != null) {
            // getValue serves as an index into the displayed labels, so the reported number is the
            // label shown, not the index; parseInt throws on a label that is not a decimal number.
            int bust = Integer.parseInt(dialog.bustPicker.getDisplayedValues()[dialog.bustPicker.getValue()]);
            int waist = Integer.parseInt(dialog.waistPicker.getDisplayedValues()[dialog.waistPicker.getValue()]);
            int hipline = Integer.parseInt(dialog.hiplinePicker.getDisplayedValues()[dialog.hiplinePicker.getValue()]);
            dialog.listener.onMeasurementChosen(bust, waist, hipline);
        }
        dialog.dismiss();
    }
}
