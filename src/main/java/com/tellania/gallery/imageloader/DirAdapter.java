/*
 * Binds each album entry of the folder popup to a list row: a name, a cover image loaded from the
 * entry's path, and the picture count kept in its position field.
 */
package com.tellania.gallery.imageloader;

import android.content.Context;

import com.tellania.R;
import com.tellania.application.MMApplication;
import com.tellania.gallery.model.ImageItem;
import com.tellania.gallery.utils.BaseListAdapter;

import java.util.List;

class DirAdapter extends BaseListAdapter<ImageItem> {
    final DirPopupWindow popup;

    DirAdapter(DirPopupWindow popup, Context context, List<ImageItem> list, int layoutId)
    {
        super(context, list, layoutId);
        this.popup = popup;
    }

    @Override
    public void convert(com.tellania.gallery.utils.ViewHolder helper, ImageItem dir) {
        // An entry flagged as selected is the all-photos entry that PhotoHandler puts at index 0,
        // so it shows a fixed string instead of a folder name.
        helper.setText2(R.id.id_dir_item_name, dir.isSelected() ? MMApplication.getInstance()
                .getString(R.string.d_all_photo) : dir.getAlbumName());
        helper.setImageUrl(R.id.id_dir_item_image, dir.getPath());
        // getPosition holds an image count, not a list index; PhotoLoadRunnable and PhotoHandler
        // both store counts there, and a fixed suffix is appended.
        helper.setText2(R.id.id_dir_item_count, dir.getPosition() + "张");
    }
}
