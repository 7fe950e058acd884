/*
 * Forwards a tap on a row of the album popup to the popup's registered listener, passing the
 * ImageItem at the same index in the popup's data list.
 */
package com.tellania.gallery.imageloader;

import android.view.View;
import android.widget.AdapterView;

class DirItemClickListener implements AdapterView.OnItemClickListener {
    final DirPopupWindow popup;

    DirItemClickListener(DirPopupWindow popup)
    {
        super();
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // With no listener registered the tap does nothing.
        if (popup.listener != null) {
            popup.listener.onDirSelected(popup.mDataList.get(position));
        }
    }
}
