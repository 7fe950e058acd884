/*
 * Shows a dialog with a date picker plus hour and minute pickers, and the time pickers start at
 * the current time. Both buttons share one DateTimeClickListener. It reads the pickers through
 * their package-visible fields and passes the result to the DateTimeListener set by setListener.
 * With no listener set, OK only closes the dialog.
 */
package com.tellania.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.ladeng.date.DatePicker;
import com.ladeng.date.NumberPicker;
import com.tellania.R;

import java.util.Calendar;

public class DateTimePickerDialog extends Dialog {
    NumberPicker minutePicker;
    NumberPicker hourPicker;

    DatePicker datePicker;

    DateTimeListener listener;
    private int selection;
    /**
     * Built during field initialisation, before the constructor body runs, so it already exists
     * when both buttons are wired.
     */
    private View.OnClickListener clickListener = new DateTimeClickListener(this);


    public DateTimePickerDialog(Activity activity) {
        super(activity, R.style.loading_dialog_bg_style);

        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        // Labels are zero-padded two-digit strings and index i shows i, so a picker's value is the
        // hour or minute itself: value 7 shows "07".
        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = String.format("%02d", i);
        }

        String[] minutes = new String[60];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format("%02d", i);
        }


        View view = View.inflate(activity, R.layout.day_hour_select_view, null);
         datePicker = (DatePicker) view.findViewById(R.id.datePicker);
         hourPicker = (NumberPicker) view.findViewById(R.id.hourPicker);
        hourPicker.setDisplayedValues(hours);
        hourPicker.setMaxValue(hours.length - 1);
        hourPicker.setValue(currentHour);

         minutePicker = (NumberPicker) view.findViewById(R.id.timePicker);
        minutePicker.setDisplayedValues(minutes);
        minutePicker.setMaxValue(minutes.length - 1);
        minutePicker.setValue(currentMinute);


        view.findViewById(R.id.cancel_btn).setOnClickListener(clickListener);
        view.findViewById(R.id.ok_btn).setOnClickListener(clickListener);
        setContentView(view);
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public void setListener(DateTimeListener listener) {
        this.listener = listener;
    }
    /**
     * Called on OK. text is year-month-day hour:minute with a one-based month, while the month
     * argument is passed unshifted.
     */
    public static interface DateTimeListener {
        public void onDateTimeSet(DateTimePickerDialog dialog, String text, int year, int month, int day, int hour, int minutes);
    }
}
