/*
 * On any touch, hides the keyboard and closes the extra panel, emoji grid and options, resetting
 * the emoji buttons to their normal state.
 */
package com.tellania.chat;

import android.view.MotionEvent;
import android.view.View;

class PanelHideTouchListener implements View.OnTouchListener
{
    final ChatActivity activity;

    PanelHideTouchListener(ChatActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        activity.hideKeyboard();
        activity.extraPanel.setVisibility(View.GONE);
        activity.emojiNormalButton.setVisibility(View.VISIBLE);
        activity.emojiCheckedButton.setVisibility(View.INVISIBLE);
        activity.emojiContainer.setVisibility(View.GONE);
        activity.optionsContainer.setVisibility(View.GONE);
        // Returns false so the touch is not consumed and the view still receives it.
        return false;
    }
}
