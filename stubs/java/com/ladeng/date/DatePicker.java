// Stand-in for the date widget library's date picker: the platform DatePicker does the work
// (opens on today, month 0-based).
package com.ladeng.date;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // today by the system calendar (a test host may give the framework a fake clock)
        Calendar today = Calendar.getInstance();
        updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }
}
