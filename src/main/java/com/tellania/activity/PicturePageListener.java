/*
 * Keeps the picture viewer in step with the pager. On each page selection it updates the page
 * counter text, the stored current position and the save button's tag. Scroll callbacks are
 * ignored.
 */
package com.tellania.activity;

import android.support.v4.view.ViewPager;

import com.tellania.R;

class PicturePageListener implements ViewPager.OnPageChangeListener {

    final PictureViewActivity activity;

    PicturePageListener(final PictureViewActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(final int position) {
        // The counter is one-based: selecting position 0 of 5 pages formats the string with 1 and
        // 5.
        String pageText = this.activity.getString(R.string.picture_number, position + 1, this.activity.pager.getAdapter().getCount());
        this.activity.pageNumberText.setText(pageText);
        this.activity.currentPosition = position;
        this.activity.saveButton.setTag(position);
    }


    @Override
    public void onPageScrollStateChanged(final int state) {

    }
}
