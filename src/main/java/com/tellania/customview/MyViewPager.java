/*
 * A ViewPager whose touch methods catch exceptions thrown by the base class, print the stack trace
 * and return false instead.
 */
package com.tellania.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

// 捕获触摸事件处理中的异常，避免崩溃
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Only IllegalArgumentException is caught here, while onTouchEvent catches any Exception. On a
	 * catch, false reports the event as not intercepted or not consumed.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean b = false;
		try {
			b = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean b = false;
		try {
			b = super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

}
