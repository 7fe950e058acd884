/*
 * A ListView with a pull-to-refresh header and a load-more footer, both reporting through one
 * RefreshListener. The header starts hidden by a negative top padding equal to its measured
 * height. onTouchEvent tracks the finger while the first row is visible and moves state among the
 * four ORIENTATION_ values, and updateHeaderState makes the arrow, spinner and text match the
 * state. Releasing past the threshold calls onRefresh, and reaching the last row when scrolling
 * stops calls onLoadMore if load-more is enabled. Both set isRefreshing, which blocks further
 * pulls and loads until finishRefresh resets the header to normal and hides the footer.
 */
package com.tellania.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellania.R;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * ORIENTATION_DOWN means pulling but short of the threshold, ORIENTATION_UP means far enough
     * to refresh on release, ORIENTATION_REFRESHING means waiting for finishRefresh, and
     * ORIENTATION_NORMAL means the header is hidden.
     */
    private final static int ORIENTATION_DOWN = 49;
    private final static int ORIENTATION_UP = 48;
    private final static int ORIENTATION_REFRESHING = 50;
    private final static int ORIENTATION_NORMAL = 51;
    private int state;
    // 上拉或下拉刷新接口
    private RefreshListener listLoadListener;
    private LinearLayout headerView;
    private TextView tipsTextView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;
    private LinearLayout footerView;
    private String refreshingLabel;
    private String pullLabel;
    private String releaseLabel;
    /**
     * Measured once in initView. It is also the pull threshold, in the divided units used below.
     */
    private int headerHeight;
    /**
     * Updated by onScroll; a pull is tracked only while this is 0, meaning the header row is the
     * first visible row.
     */
    private int firstVisibleItem;
    /**
     * True from onRefresh or onLoadMore until finishRefresh. While it is true, touches pass
     * straight to ListView and startLoadMore does nothing.
     */
    private boolean isRefreshing;
    /**
     * Set when the arrow flips up, so the next change back to ORIENTATION_DOWN plays the reverse
     * flip.
     */
    private boolean flipped;
    private boolean loadMoreEnabled;
    private boolean refreshEnabled;
    /**
     * Y position where the current pull began.
     */
    private int startY;
    private boolean isPulling;
    /**
     * Finger travel is divided by this, so the header moves one pixel for every three pixels of
     * finger movement.
     */
    private static final int PULL_RATIO = 3;
    private ScrollIdleListener scrollIdleListener;

    private static class RefreshState {
        final static char STATE_RELEASE = '0';
        final static char STATE_PULL_DOWN = '1';
        final static char STATE_REFRESHING = '2';
        final static char STATE_DONE = '3';
    }

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private interface ScrollIdleListener {
        void onScrollIdle();
    }

    public CustomListView(Context context) {
        super(context);
        initView(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        refreshEnabled = true;
        loadMoreEnabled = false;
        releaseLabel = context.getString(R.string.loosen_refresh_text);
        pullLabel = context.getString(R.string.pull_down_refresh_text);
        refreshingLabel = context.getString(R.string.refreshing_text);

        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = (LinearLayout) inflater.inflate(R.layout.listview_header,
                null);
        arrowImageView = (ImageView) headerView
                .findViewById(R.id.head_arrowImageView);
        arrowImageView.setMinimumWidth(100);
        arrowImageView.setMinimumHeight(50);
        progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);

        // The header has not been laid out yet, so it is measured by hand to learn how far to hide
        // it.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        // A negative top padding of the full height pushes the header out of sight.
        headerView.setPadding(0, -1 * headerHeight, 0, 0);

        addHeaderView(headerView);

        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null);
        addFooterView(footerView);
        // The list listens to its own scrolling to learn firstVisibleItem and when scrolling
        // stops.
        setOnScrollListener(this);

        // 箭头翻转180√从下往上
        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        // Fill-after keeps the arrow pointing up after the animation ends instead of snapping
        // back.
        flipUpAnimation.setFillAfter(true);

        // 箭头翻转180√从上往下
        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);
        state = ORIENTATION_NORMAL;

        // 默认隐藏加载更多
        setLoadMoreEnable(loadMoreEnabled);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // The count includes the header and footer rows, so this fires when the footer row is
            // on screen.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                // 加载更多
                startLoadMore();
            }
            if (scrollIdleListener != null) {
                scrollIdleListener.onScrollIdle();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // During a refresh or load, the gesture goes straight to ListView.
        if (!isRefreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can start on the down event or, if the list reached the top
                    // mid-gesture, on the first move after that.
                    if (firstVisibleItem == 0 && !isPulling) {
                        isPulling = true;
                        startY = (int) ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) ev.getY();
                    if (!isPulling && firstVisibleItem == 0) {
                        // 如果首项可见且之前不是下拉状态，就设为下拉状态
                        isPulling = true;
                        startY = tempY;
                    }

                    if (state != ORIENTATION_REFRESHING && isPulling) {
                        // 下拉
                        if (state == ORIENTATION_DOWN) {
                            // setSelection(0) holds the list at the top while the header grows.
                            setSelection(0);
                            // Example with headerHeight 60: a 180-pixel pull gives 180/3 = 60,
                            // which reaches the threshold and flips the arrow. Integer division
                            // means a 179-pixel pull gives 59 and stays below.
                            if ((tempY - startY) / PULL_RATIO >= headerHeight) {// 下拉间距达到临界值并且还没有拉到最高
                                state = ORIENTATION_UP;
                                flipped = true;
                                updateHeaderState();
                            } else if (tempY - startY <= 0) {// 下拉拉过头了返回
                                // Dragging back to or above the start point returns to the hidden
                                // header.
                                state = ORIENTATION_NORMAL;
                                updateHeaderState();
                            }
                        } else if (state == ORIENTATION_UP) {// 满足松开刷新状态
                            setSelection(0);
                            // Dropping below the threshold while still below the start point goes
                            // back to the pull state, which plays the reverse flip.
                            if ((tempY - startY) / PULL_RATIO < headerHeight && tempY - startY > 0) {
                                state = ORIENTATION_DOWN;
                                updateHeaderState();
                            }
                        } else if (state == ORIENTATION_NORMAL) {// 满足普通状态
                            // Any downward travel from rest enters the pull state.
                            if (tempY - startY > 0) {
                                state = ORIENTATION_DOWN;
                                updateHeaderState();
                            }
                        }
                        // 更新header的paddingTop
                        if (state == ORIENTATION_UP) {
                            // In the release state the padding turns positive; with headerHeight
                            // 60, a 240-pixel pull gives 80 - 60 = 20 pixels of space above the
                            // header.
                            headerView.setPadding(0, (tempY - startY) / PULL_RATIO - headerHeight, 0, 0);
                        } else if (state == ORIENTATION_DOWN) {
                            // In the pull state the header slides in from -60; a 90-pixel pull
                            // gives -60 + 30 = -30.
                            headerView.setPadding(0, -1 * headerHeight + (tempY - startY) / PULL_RATIO, 0, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture never refreshes; any pull is simply undone.
                    if (state != ORIENTATION_REFRESHING && state != ORIENTATION_NORMAL) {
                        state = ORIENTATION_NORMAL;
                        updateHeaderState();
                    }
                    isPulling = false;
                    flipped = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (state != ORIENTATION_REFRESHING && state != ORIENTATION_NORMAL) {
                        // Letting go short of the threshold hides the header again.
                        if (state == ORIENTATION_DOWN) {
                            state = ORIENTATION_NORMAL;
                            updateHeaderState();
                        } else if (state == ORIENTATION_UP) {
                            // Past the threshold, the header shows as refreshing before the
                            // listener is called.
                            state = ORIENTATION_REFRESHING;
                            updateHeaderState();
                            if (listLoadListener != null && refreshEnabled) {
                                isRefreshing = true;
                                listLoadListener.onRefresh();
                            } else {
                                // Without a listener, or with refresh disabled, the header resets
                                // at once and isRefreshing stays false.
                                state = ORIENTATION_NORMAL;
                                updateHeaderState();
                            }
                        }
                    }
                    isPulling = false;
                    flipped = false;
                    break;
            }
        }
        // ListView still handles every event for scrolling and item clicks.
        return super.onTouchEvent(ev);

    }

    private void updateHeaderState() {
        switch (state) {
            // 箭头向下并且隐藏，进度条显示，显示正在加载..
            case ORIENTATION_REFRESHING:
                // Zero padding shows the whole header while the work runs.
                headerView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextView.setText(refreshingLabel);
                break;
            // 箭头向下，显示下拉刷新
            case ORIENTATION_DOWN:
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // The reverse flip plays only after an up flip; a pull straight from rest just
                // shows the arrow.
                if (flipped) {
                    flipped = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(flipDownAnimation);
                }
                tipsTextView.setText(pullLabel);
                break;
            // 箭头翻转，松开刷新
            case ORIENTATION_UP:
                progressBar.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.VISIBLE);
                tipsTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(flipUpAnimation);
                tipsTextView.setText(releaseLabel);
                break;
            case ORIENTATION_NORMAL:
                // Returning to normal also hides the footer, which is how finishRefresh ends a
                // load-more.
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                tipsTextView.setText(pullLabel);
                setFooterVisible(false);
                break;
        }
    }

    // 预先测量view，以便获取其高度
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // A view inflated with a null parent has no layout params, so default ones are supplied.
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // Width is measured against a zero-sized unspecified parent; only the measured height is
        // read afterwards.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed height in the params is used exactly; otherwise the view reports its natural
        // height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public void setListLoadListener(RefreshListener listLoadListener) {
        this.listLoadListener = listLoadListener;
    }

    public void startLoadMore() {
        // Ignored during a refresh or load, or when load-more is off.
        if (!isRefreshing && loadMoreEnabled) {
            // The footer is disabled and shown. isRefreshing is set even when no listener exists,
            // and it blocks pulls until finishRefresh is called.
            footerView.setEnabled(false);
            setFooterVisible(true);
            isRefreshing = true;
            if (listLoadListener != null) {
                listLoadListener.onLoadMore();
            }
        }
    }

    public void setRefreshEnable(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
        // Only the header's first child is hidden, so the header row itself stays in the list.
        if (refreshEnabled) {
            // 显示刷新头部view
            headerView.getChildAt(0).setVisibility(View.VISIBLE);
        } else {
            // 隐藏刷新头部view
            headerView.getChildAt(0).setVisibility(View.GONE);
        }
    }

    public void setLoadMoreEnable(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        // Toggles the footer's first child; the footer row itself remains in the list.
        if (loadMoreEnabled) {
            footerView.getChildAt(0).setVisibility(View.VISIBLE);
        } else {
            // 隐藏加载更多底部view
            footerView.getChildAt(0).setVisibility(View.GONE);
        }
    }

    /**
     * Must be called after every onRefresh or onLoadMore, or touches and loads stay blocked.
     */
    public void finishRefresh() {
        isRefreshing = false;
        state = ORIENTATION_NORMAL;
        updateHeaderState();
    }

    public void setFooterVisible(boolean visible) {
        View footerInner = footerView.getChildAt(0);
        footerInner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * An overload taking ScrollIdleListener. It stores the idle callback and leaves the list's own
     * AbsListView scroll listener in place.
     */
    public void setOnScrollListener(ScrollIdleListener scrollIdleListener) {
        this.scrollIdleListener = scrollIdleListener;
    }

}
