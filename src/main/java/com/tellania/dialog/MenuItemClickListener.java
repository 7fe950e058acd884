/*
 * Item click handler for PopupMenu's list: it closes the popup window, then reports the tapped
 * position. The menu's listener must be set, since it is called without a null check.
 */
package com.tellania.dialog;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final PopupMenu menu;

    MenuItemClickListener(PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        menu.popupWindow.dismiss();
        menu.listener.onMenuItemSelected(position);
    }
}
