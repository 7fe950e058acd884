/*
 * Serves both buttons of the date-time dialog. Only the OK button, and only when a listener is
 * set, reads the date, hour and minute and reports them. Every click dismisses the dialog.
 */
package com.tellania.dialog;

import android.view.View;

import com.tellania.R;

 class DateTimeClickListener implements View.OnClickListener {

	final DateTimePickerDialog dialog;

	DateTimeClickListener(DateTimePickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.ok_btn && dialog.listener != null) {
				int year = dialog.datePicker.getYear();
				int month = dialog.datePicker.getMonth();
				int dayOfMonth = dialog.datePicker.getDayOfMonth();
				int hour = dialog.hourPicker.getValue();
				int minute = dialog.minutePicker.getValue();
				Object args[] = new Object[5];
				args[0] = Integer.valueOf(year);
				// Only the text gets month + 1, and the listener receives the unshifted month. For
				// example, month 0, hour 9 and minute 5 format as "01" and "09:05".
				args[1] = Integer.valueOf(month + 1);
				args[2] = Integer.valueOf(dayOfMonth);
				args[3] = Integer.valueOf(hour);
				args[4] = Integer.valueOf(minute);
				String s = String.format("%d-%02d-%02d %02d:%02d", args);
				dialog.listener.onDateTimeSet(dialog, s, year, month, dayOfMonth, hour, minute);
		}
		dialog.dismiss();
	}

}
