/*
 * Opens the preview screen from the picker's count label, but only when at least one photo is
 * chosen; PhotoPreViewActivity reads the chosen paths through PhotoSelectActivity.instance, so
 * nothing is put in the intent.
 */
package com.tellania.gallery.imageloader;

import android.content.Intent;
import android.view.View;

class OpenPreviewClickListener implements View.OnClickListener {
    final PhotoSelectActivity activity;

    OpenPreviewClickListener(PhotoSelectActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.chosenPaths.isEmpty()) {
            Intent intent = new Intent(activity, PhotoPreViewActivity.class);
            activity.startActivity(intent);
        }
    }
}
