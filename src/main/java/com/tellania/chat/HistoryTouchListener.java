/*
 * Hides the keyboard on any touch of the history view.
 */
package com.tellania.chat;

import android.view.MotionEvent;
import android.view.View;

class HistoryTouchListener implements View.OnTouchListener
{
    final ChatAllHistoryActivity activity;

    HistoryTouchListener(ChatAllHistoryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        activity.hideKeyboard();

        // Returning false leaves the touch unconsumed, so the view's own handling still receives
        // it.
        return false;
    }
}
