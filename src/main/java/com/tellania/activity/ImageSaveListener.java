/*
 * Saves the image currently shown in the picture viewer to the device album. The URL is looked up
 * in the viewer's extras under the current page position turned into a string. A missing entry
 * means the image isn't ready yet, so a loading toast is shown instead.
 */
package com.tellania.activity;

import android.view.View;

import com.tellania.R;
import com.tellania.dialog.MessageToast;
import com.tellania.photo.AppHelper;

class ImageSaveListener implements View.OnClickListener {

    final ImageDetailFragment fragment;

    ImageSaveListener(final ImageDetailFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(final View view) {
        String url = (String) PictureViewActivity.instance.getExtras().get(String.valueOf((PictureViewActivity.instance.getCurrentPosition())));
        if (null != url) {
            AppHelper.saveImageToAlbum(this.fragment.getActivity(), url);
        } else {
            MessageToast.showResource(R.string.image_loading);
        }
    }
}
