/*
 * Shows or hides the preview screen's title and bottom bars together on each photo tap. The choice
 * depends on the title bar's current visibility, and both bars are reached through
 * PhotoPreViewActivity.instance.
 */
package com.tellania.gallery.imageloader;

import android.view.View;

class PhotoTapToggleListener implements com.tellania.chat.view.photoview.PhotoViewAttacher.OnPhotoTapListener {
    final LoadBitmapTask task;

    PhotoTapToggleListener(LoadBitmapTask task)
    {
        super();
        this.task = task;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (PhotoPreViewActivity.instance.getTitleView().getVisibility() == View.VISIBLE) {
            PhotoPreViewActivity.instance.getTitleView().setVisibility(View.GONE);
            PhotoPreViewActivity.instance.getBottomView().setVisibility(View.GONE);

        } else {
            PhotoPreViewActivity.instance.getTitleView().setVisibility(View.VISIBLE);
            PhotoPreViewActivity.instance.getBottomView().setVisibility(View.VISIBLE);
        }
    }
}
