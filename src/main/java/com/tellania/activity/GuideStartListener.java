/*
 * Leaves the guide by starting the main activity and then finishing the guide, so Back from the
 * main screen does not return to it.
 */
package com.tellania.activity;

import android.content.Intent;
import android.view.View;

class GuideStartListener implements View.OnClickListener {

    final GuideActivity activity;

    GuideStartListener(final GuideActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(final View view) {
        Intent intent = new Intent(this.activity, MainActivity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
