/*
 * Refreshes the filter screen's labels from messages, where message.what picks which field to
 * update from values the activity has already stored. Codes 0 to 4 each copy one stored label into
 * its view, and code 5 resets every field to the no-filter text. Senders must set the label fields
 * before posting, because the handler only reads them. Codes outside 0 to 5 do nothing.
 */
package com.tellania.activity;

import android.os.Handler;
import android.os.Message;

import com.tellania.R;

class FilterResultHandler extends Handler {

    final ModelFilterActivity activity;

    FilterResultHandler(final ModelFilterActivity activity) {
        this.activity = activity;
    }


    @Override
    public void handleMessage(final Message message) {
        switch (message.what) {
            case 0:
                this.activity.sexChoose.setText(this.activity.sexLabel);
                break;
            case 1:
                this.activity.addressChoose.setText(this.activity.addressLabel);
                break;
            case 2:
                this.activity.typeChoose.setText(this.activity.typeLabel);
                break;
            case 3:
                this.activity.tagChoose.setText(this.activity.tagLabel);
                break;
            case 4:
                // Height is shown as a range joined by a dash. For example, a minimum of 160 and a
                // maximum of 175 become "160-175".
                this.activity.highChoose.setText(this.activity.heightMinLabel + "-" + this.activity.heightMaxLabel);
                break;
            case 5:
                this.activity.highChoose.setText(R.string.no_filter);
                this.activity.sexChoose.setText(R.string.no_filter);
                this.activity.addressChoose.setText(R.string.no_filter);
                this.activity.typeChoose.setText(R.string.no_filter);
                this.activity.tagChoose.setText(R.string.no_filter);
                // The reset empties the selected tag and type lists in place, so anything holding
                // those lists sees them cleared; null lists are skipped.
                if (null != this.activity.selectedTags) {
                    this.activity.selectedTags.clear();
                }
                if (null != this.activity.selectedTypes) {
                    this.activity.selectedTypes.clear();
                }
                this.activity.nickInput.setText("");
                break;
        }
    }
}
