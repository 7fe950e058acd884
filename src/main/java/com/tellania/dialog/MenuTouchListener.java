/*
 * Touch interceptor for PopupMenu's window. It always returns false, so no event is consumed here
 * and the popup handles every touch as usual.
 */
package com.tellania.dialog;

import android.view.MotionEvent;
import android.view.View;

class MenuTouchListener implements View.OnTouchListener {
    final PopupMenu menu;

    MenuTouchListener(PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
