/*
 * Flips the model card preview's header between VISIBLE and GONE on each photo tap, through the
 * static ModelCardPreActivity.instance. Tap coordinates are ignored, and nothing happens when no
 * preview screen exists.
 */
package com.tellania.activity.annouce;

import android.view.View;

class PhotoTapListener implements com.tellania.chat.view.photoview.PhotoViewAttacher.OnPhotoTapListener {
    final ModelCardImageFragment fragment;

    PhotoTapListener(ModelCardImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (ModelCardPreActivity.instance != null) {
            if (ModelCardPreActivity.instance.getHeader().getVisibility() == View.VISIBLE) {
                ModelCardPreActivity.instance.getHeader().setVisibility(View.GONE);
            } else {
                ModelCardPreActivity.instance.getHeader().setVisibility(View.VISIBLE);
            }
        }
    }
}
