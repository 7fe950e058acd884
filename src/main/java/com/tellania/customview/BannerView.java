/*
 * Auto-rotating image carousel: a ViewPager of SimpleDraweeView pages, one per BannerEntity, plus
 * a row of indicator dots kept in step with the selected page. setBannerList builds both from the
 * data, and a Handler reposts AutoScrollRunnable every five seconds to advance one page, wrapping
 * after the last. The timer stops while the user drags or the pager settles, restarts when
 * scrolling goes idle, and follows attach and detach from the window. currentIndex is shared by
 * the runnable, page selection and switchToPage.
 */
package com.tellania.customview;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tellania.R;
import com.tellania.activity.adapter.BannerAdapter;
import com.tellania.entity.BannerEntity;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private List<View> pageViews;
    Context context;
    private BannerAdapter adapter;

    private Handler handler;

    private AutoScrollRunnable autoScrollTask;

    /**
     * Last page index known from page selection or auto scroll; the runnable advances from it.
     */
    private int currentIndex = 0;

    /**
     * One listener is shared by every page.
     */
    private OnClickListener itemClickListener = new BannerClickListener(this);

    private List<BannerEntity> banners; // 轮播数据

    /**
     * 状态指示图片视图
     */
    private LinearLayout indicatorLayout;

    private LinearLayout.LayoutParams indicatorParams;

    public BannerView(Context context) {
        super(context);
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.banner_item_layout, this);
        this.context = context;
        viewPager = (ViewPager) findViewById(R.id.news_viewpager);
        pageViews = new ArrayList<>();
        handler = new Handler();
        autoScrollTask = new AutoScrollRunnable();
        viewPager.setOnPageChangeListener(this);
        // 设置状态指示图
        indicatorLayout = (LinearLayout) findViewById(R.id.status_layout);
        indicatorParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The same margin is applied on all four sides of every dot.
        int space = (int) context.getResources().getDimension(R.dimen.banner_status_img_margin);
        indicatorParams.setMargins(space, space, space, space);
    }


    public void setBannerList(List<BannerEntity> newsList, boolean reload) {
        // Existing data is kept unless reload is true; the first call always builds the pages.
        if (banners != null && !reload)
            return;
        banners = newsList;
        indicatorLayout.removeAllViews();
        pageViews.clear();
        // Stops any pending advance so the old list's timer cannot fire against the new pages.
        handler.removeCallbacks(autoScrollTask);
        //跟着图片动态生成  相应数量的点
        for (int i = 0; i < banners.size(); i++) {
            GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
            hierarchyBuilder.a(getResources().getDrawable(R.drawable.loading));

            SimpleDraweeView view = new SimpleDraweeView(getContext());
            view.setHierarchy(hierarchyBuilder.t());
            view.setImageURI(Uri.parse(newsList.get(i).getUrl()));
            // The entity is stored as the view's tag for the shared click listener.
            view.setTag(newsList.get(i));
            view.setOnClickListener(itemClickListener);
            pageViews.add(view);

            ImageView ivPoint = new ImageView(context);
            ivPoint.setLayoutParams(indicatorParams);
            indicatorLayout.addView(ivPoint);
        }
        // Starts on the first page with its dot selected.
        currentIndex = 0;
        updateIndicator(currentIndex);
        adapter = new BannerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        // 开始自动滚动
        handler.postDelayed(autoScrollTask, 5 * 1000);
    }

    // 切换到指定页面，超出范围时回到第一页
    private void switchToPage(int expected) {
        // Example: with three banners, advancing from index 2 asks for 3, which wraps to 0.
        if (expected >= banners.size()) {
            expected = 0;
        }
        updateIndicator(expected);
        currentIndex = expected;
        viewPager.setCurrentItem(expected, true);
    }

    /**
     * 页面滚动状态发生改变
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // Idle schedules the next advance a full five seconds later; dragging and settling
                // cancel it so a swipe is not interrupted.
                handler.postDelayed(autoScrollTask, 5 * 1000);
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                handler.removeCallbacks(autoScrollTask);
                break;

            case ViewPager.SCROLL_STATE_SETTLING:
                handler.removeCallbacks(autoScrollTask);
                break;

        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * 页面切换后更新当前位置和状态指示图
     */
    @Override
    public void onPageSelected(int position) {
        // Manual swipes and auto advances share one index, so the next auto step continues from
        // the page the user chose.
        currentIndex = position;
        updateIndicator(position);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when data exists; removing first avoids two pending advances.
        if (banners != null) {
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, 5 * 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

    /**
     * 滚动循环
     */
    private class AutoScrollRunnable implements Runnable {
        @Override
        public void run() {
            int expected = currentIndex + 1;
            // 切换到下一个页面
            switchToPage(expected);
            // Reposts itself, giving a five-second cycle until the callback is removed.
            handler.postDelayed(autoScrollTask, 5 * 1000);
        }
    }

    /**
     * 更新当前位置的小状态图
     *
     * @param position
     */
    private void updateIndicator(int position) {
        // Dots are matched to pages by child position.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
            if (i == position) {
                imageView.setImageResource(R.drawable.icon_status_sel);
            } else {
                imageView.setImageResource(R.drawable.icon_status);
            }
        }
    }

}
