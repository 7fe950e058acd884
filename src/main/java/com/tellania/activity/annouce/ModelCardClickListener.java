/*
 * Flips the model card preview screen's header between VISIBLE and GONE on each tap, reaching it
 * through the static ModelCardPreActivity.instance. The stored fragment is not read here.
 */
package com.tellania.activity.annouce;

import android.view.View;

class ModelCardClickListener implements View.OnClickListener {
    final ModelCardImageFragment fragment;

    ModelCardClickListener(ModelCardImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // instance is null once the preview's onDestroy has run, so taps after that are ignored.
        if (ModelCardPreActivity.instance != null) {
            if (ModelCardPreActivity.instance.getHeader().getVisibility() == View.VISIBLE) {
                ModelCardPreActivity.instance.getHeader().setVisibility(View.GONE);
            } else {
                ModelCardPreActivity.instance.getHeader().setVisibility(View.VISIBLE);
            }
        }
    }
}
