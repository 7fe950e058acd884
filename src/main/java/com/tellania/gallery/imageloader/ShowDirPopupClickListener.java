/*
 * Shows the album popup below the folder label and dims the rest of the window;
 * PopupDismissListener restores the window when the popup closes.
 */
package com.tellania.gallery.imageloader;

import android.view.View;
import android.view.WindowManager;

import com.tellania.R;
import com.tellania.dialog.MessageToast;

class ShowDirPopupClickListener implements View.OnClickListener {
    final PhotoSelectActivity activity;

    ShowDirPopupClickListener(PhotoSelectActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // dirPopup stays null until a successful scan lets PhotoHandler create it, so a tap before
        // then only shows the no-picture toast.
        if (activity.dirPopup == null) {
            MessageToast.showResource(R.string.no_picture);
            return;
        }
        activity.dirPopup.setAnimationStyle(R.style.anim_popup_dir);
        activity.dirPopup.showAsDropDown(activity.chooseDirView, 0, 0);
        // 设置背景颜色变暗
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // At alpha 0.3 the picker stays faintly visible behind the popup.
        lp.alpha = .3f;
        activity.getWindow().setAttributes(lp);
    }
}
