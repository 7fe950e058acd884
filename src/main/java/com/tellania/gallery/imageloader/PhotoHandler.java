/*
 * Handles the background scan's result on the main thread. A what of 1 means the media query
 * failed and closes the picker. Any other what ends the load: it closes the picker if no photos
 * were found, and otherwise fills the grid and builds the album popup.
 */
package com.tellania.gallery.imageloader;

import android.os.Handler;
import android.os.Message;

import com.tellania.R;
import com.tellania.gallery.model.ImageItem;
import com.tellania.dialog.MessageToast;

class PhotoHandler extends Handler
{
    final PhotoSelectActivity activity;

    PhotoHandler(PhotoSelectActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 1)
        {
            MessageToast.showResource(R.string.no_picture);
            PhotoSelectActivity.instance.finish();
        } else if (activity.photoPaths.isEmpty())
        {
            MessageToast.showResource(R.string.no_picture);
            PhotoSelectActivity.instance.finish();
        } else
        {
            activity.showAllPhotos();
            // Builds the all-photos entry: the selected flag marks it, the newest photo is its
            // cover, and its count is the total, e.g. 40 found photos give a count of 40.
            ImageItem imageBean = new ImageItem();
            imageBean.setSelected(true);
            imageBean.setPath(activity.photoPaths.get(0));
            imageBean.setPosition(activity.photoPaths.size());
            // Inserted at index 0 so it heads the popup list, ahead of the folder entries the scan
            // added.
            activity.photoDirs.add(0, imageBean);
            activity.showDirPopup();
        }
    }
}
