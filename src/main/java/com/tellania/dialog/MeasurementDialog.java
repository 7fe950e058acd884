/*
 * Three-column picker for bust, waist and hipline. Each NumberPicker shows labels from
 * AppHelper.createNumberRange, and MeasurementClickListener reads the pickers and the listener
 * field directly when ok is tapped. The result goes to the optional MeasurementListener; without
 * one, ok only closes the dialog.
 */
package com.tellania.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.ladeng.date.NumberPicker;
import com.tellania.R;
import com.tellania.photo.AppHelper;

public class MeasurementDialog extends Dialog {
    NumberPicker bustPicker, waistPicker, hiplinePicker;
    private int selectedIndex;
    MeasurementListener listener;
    /**
     * Created during field initialisation, so it exists before the constructor attaches it to both
     * buttons.
     */
    private View.OnClickListener clickListener = new MeasurementClickListener(this);

    public MeasurementDialog(Activity activity) {
        super(activity, R.style.loading_dialog_bg_style);
        View view = View.inflate(activity, R.layout.choose_measurements_view,
                null);
        String[] bustValues = AppHelper.createNumberRange(50, 120);
        bustPicker = (NumberPicker) view.findViewById(R.id.bustPicker);
        bustPicker.setDisplayedValues(bustValues);
        // The maximum is set to the last label index, matching how MeasurementClickListener uses
        // the value as an index into these labels; waist and hipline follow the same pattern.
        bustPicker.setMaxValue(bustValues.length - 1);
        String[] waistValues = AppHelper.createNumberRange(40, 100);
        waistPicker = (NumberPicker) view.findViewById(R.id.waistPicker);
        waistPicker.setDisplayedValues(waistValues);
        waistPicker.setMaxValue(waistValues.length - 1);
        String[] hiplineValues = AppHelper.createNumberRange(50, 120);
        hiplinePicker = (NumberPicker) view.findViewById(R.id.hiplinePicker);
        hiplinePicker.setDisplayedValues(hiplineValues);
        hiplinePicker.setMaxValue(hiplineValues.length - 1);
        view.findViewById(R.id.cancel_btn).setOnClickListener(clickListener);
        view.findViewById(R.id.ok_btn).setOnClickListener(clickListener);
        setContentView(view);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setListener(MeasurementListener listener) {
        this.listener = listener;
    }

    public interface MeasurementListener {
        void onMeasurementChosen(int bust, int waist, int hipline);
    }
}
