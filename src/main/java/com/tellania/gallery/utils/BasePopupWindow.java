/*
 * Sets up a popup that a touch outside closes, then lets the subclass build itself; findViewById
 * searches the content view, so the subclass hooks can look up their widgets there.
 */
package com.tellania.gallery.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Popup over a list of data; subclasses build their views in initView, initListener and initData,
 * called in that order.
 */
public abstract class BasePopupWindow<T> extends PopupWindow {
    protected Context mContext;
    /**
     * Public because item click listeners in other packages read it.
     */
    public List<T> mDataList;

    public BasePopupWindow(View contentView, int width, int height, boolean focusable, List<T> data) {
        super(contentView, width, height, focusable);
        // Both fields are set before initView, which uses them.
        this.mContext = contentView.getContext();
        this.mDataList = data;
        // A background is needed for a touch outside the popup to dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(true);
        setOutsideTouchable(true);
        // These hooks run inside the superclass constructor, before the subclass's own field
        // initializers and constructor body, so any field a subclass sets in those places is still
        // unset inside the hooks.
        initView();
        initListener();
        initData();
    }

    public View findViewById(int id) {
        return getContentView().findViewById(id);
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    protected abstract void setExtraData(Object... params);
}
