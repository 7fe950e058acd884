/*
 * Shows the unread message badge on the personal page, taking the count from message.what rather
 * than from an argument. A count of 0 hides the badge. Any other value is written as text and
 * shown; for example, 7 becomes "7".
 */
package com.tellania.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tellania.R;

class UnreadCountHandler extends Handler {

    final MineFragment fragment;

    UnreadCountHandler(final MineFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void handleMessage(final Message message) {
        int count = message.what;
        // The fragment's view must exist when the message arrives, because the badge is found
        // through getView().
        TextView countText = (TextView) this.fragment.getView().findViewById(R.id.unread_count_txt);
        if (count == 0) {
            countText.setVisibility(View.GONE);
        } else {
            countText.setText(String.valueOf(count));
            countText.setVisibility(View.VISIBLE);
        }
    }
}
