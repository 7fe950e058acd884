/*
 * A title bar inflated from a common layout, with a title, left and right image buttons, left and
 * right text, and a right container that can hold any view. Each setter that makes a part
 * clickable attaches the same HeaderClickListener, which is created with this view. headerListener
 * and backButtonShown are package-visible fields; the setters here write them.
 */
package com.tellania.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellania.R;

/**
 * 标题栏
 */
public class HeaderView extends RelativeLayout {

    boolean backButtonShown;

    HeaderListener headerListener;

    /**
     * One listener instance, shared by every clickable part of the bar.
     */
    private OnClickListener clickListener = new HeaderClickListener(this);
    private View rightButton;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_header_view, this);
    }

    public void setHeaderListener(HeaderListener headerListener) {
        this.headerListener = headerListener;
    }

    public void showBackButton() {
        // Marks the back button as shown and gives the left button the back drawable.
        backButtonShown = true;
        setLeftImage(R.drawable.back_btn);
    }

    public void setLeftText(String leftText) {
        // Text replaces the left image, because the image button is hidden once text is set.
        findViewById(R.id.left_title).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.left_title)).setText(leftText);
        findViewById(R.id.header_left_btn).setVisibility(View.GONE);
    }

    /**
     * description:设置左侧文字右边的图标
     *
     * @param leftTv void
     * @Title: setLeftDrawable
     */
    public void setLeftDrawable(Drawable leftTv) {
        ((TextView) findViewById(R.id.left_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, leftTv, null);
    }

    public void setLeftImage(int id) {
        // The left button gets the shared listener each time an image is set.
        findViewById(R.id.header_left_btn).setOnClickListener(clickListener);
        ((ImageButton) findViewById(R.id.header_left_btn)).setImageResource(id);
    }

    /***
     * 设置右侧图片
     *
     * @param id
     */
    public void setRightImage(int id) {
        (findViewById(R.id.header_right_btn)).setVisibility(View.VISIBLE);
        findViewById(R.id.header_right_btn).setOnClickListener(clickListener);
        ((ImageButton) findViewById(R.id.header_right_btn)).setImageResource(id);
        // Cached only here, so getmRightButton returns null until setRightImage has been called.
        rightButton = findViewById(R.id.header_right_btn);
    }

    public void hideRightButton() {
        findViewById(R.id.header_right_btn).setVisibility(View.GONE);
    }

    public View getmRightButton() {
        return rightButton;
    }

    /***
     * @Description 在右侧显示一个View
     */

    public void setRightView(View view) {
        LinearLayout lineLayout = (LinearLayout) findViewById(R.id.header_right_layout);
        // The click goes to the container, and any previously shown view is replaced.
        lineLayout.setOnClickListener(clickListener);
        lineLayout.removeAllViews();
        lineLayout.addView(view);
    }

    /***
     * 设置标题
     *
     * @param title
     */

    public void setTitle(String title) {
        TextView textView = ((TextView) findViewById(R.id.header_title_txt));
        textView.setText(title);
    }

    /***
     * 设置标题
     *
     * @param resId
     */
    public void setTitle(int resId) {
        // Resolves the string, then goes through the text overload.
        String title = getResources().getString(resId);
        setTitle(title);
    }

    /***
     * 设置右侧文字，为0时隐藏文字；同时隐藏右侧图片按钮
     *
     * @param textId
     */
    public void setRightText(int textId) {
        boolean isShow = true;
        // An id of 0 also clears the text rather than resolving a string.
        if (textId == 0)
            isShow = false;
        TextView textView = (TextView) findViewById(R.id.header_right_txt);
        textView.setOnClickListener(clickListener);
        textView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        textView.setText(textId == 0 ? null : getResources().getString(textId));
        findViewById(R.id.header_right_btn).setVisibility(View.GONE);
    }

    public interface HeaderListener {
        public void onLeftClick();

        public void onRightClick();
    }

}
