/*
 * Switches the input bar background between its active and normal drawables as the text field
 * gains and loses focus.
 */
package com.tellania.chat;

import android.view.View;

import com.tellania.R;

class InputBarFocusListener implements View.OnFocusChangeListener
{
    final ChatActivity activity;

    InputBarFocusListener(ChatActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Each focus change sets one of the two drawables, so the background follows the current
        // focus state.
        if(hasFocus)
            activity.inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
        else
            activity.inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
    }
}
