/*
 * On a tap of the input bar, sets its active background and closes the extra panel, emoji grid and
 * options.
 */
package com.tellania.chat;

import android.view.View;

import com.tellania.R;

class InputBarClickListener implements View.OnClickListener
{
    final ChatActivity activity;

    InputBarClickListener(ChatActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
        activity.extraPanel.setVisibility(View.GONE);
        // Normal emoji button visible and checked one invisible marks the emoji panel as closed,
        // matching the hidden container below.
        activity.emojiNormalButton.setVisibility(View.VISIBLE);
        activity.emojiCheckedButton.setVisibility(View.INVISIBLE);
        activity.emojiContainer.setVisibility(View.GONE);
        activity.optionsContainer.setVisibility(View.GONE);
    }
}
