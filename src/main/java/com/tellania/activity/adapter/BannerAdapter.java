/*
 * Pages a fixed list of ready-made views in a ViewPager. Each page's view is added to the pager
 * when needed and removed when paged out. The view itself serves as the page key, so
 * isViewFromObject is an identity check.
 */
package com.tellania.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import net.ralrodex.frameworks.util.LogUtil;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private List<View> pageViews;

    public BannerAdapter (List<View> pageViews) {
        this.pageViews = pageViews;
    }


    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        // A position beyond the list, for example after the list shrank, is logged instead of
        // removed.
        if(position < pageViews.size())
            ((ViewPager) container).removeView(pageViews.get(position));
        else
            LogUtil.debug("try remove not exits item");

    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(pageViews.get(position), 0);
        return pageViews.get(position);
    }

}
