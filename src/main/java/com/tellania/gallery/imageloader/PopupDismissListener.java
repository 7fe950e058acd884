/*
 * Sets the picker window's alpha back to fully opaque when the album popup closes, undoing the
 * dimming that ShowDirPopupClickListener applies when it opens the popup.
 */
package com.tellania.gallery.imageloader;

import android.view.WindowManager;
import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener
{
    final PhotoSelectActivity activity;

    PopupDismissListener(PhotoSelectActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onDismiss()
    {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        activity.getWindow().setAttributes(lp);
    }
}
