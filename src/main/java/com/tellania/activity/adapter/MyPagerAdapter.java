/*
 * Pages a list of prebuilt views through the ViewPager callbacks that take a View container. The
 * view at each position serves as the page key. The update callbacks do nothing, and no paging
 * state is saved or restored.
 */
package com.tellania.activity.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

    /**
     * Public and read on every callback, so after any change its contents must match what the
     * pager has been told, for example through notifyDataSetChanged.
     */
    public List<View> pageViews;

    public MyPagerAdapter (List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(pageViews.get(position));
    }

    @Override
    public void finishUpdate(View container) {}

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(pageViews.get(position), 0);
        return pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {}

}
