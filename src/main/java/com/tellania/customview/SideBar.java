/*
 * A vertical index strip that draws labels evenly down its height and reports the label under the
 * finger. setLetter builds the list from three leading entries followed by A to Z, and onDraw
 * splits the height into equal slots. dispatchTouchEvent maps the touch y to the same slots and
 * calls the listener when the slot changes. The letters list is filled only through setLetter,
 * which the three-argument constructor calls.
 */
package com.tellania.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tellania.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SideBar extends View {

	// 触摸事件
	private OnLetterChangedListener listener;
	// 索引项
	public List<String> letters;
	// 当前选中的位置
	private int selectedIndex = -1;
	private Paint paint = new Paint();
	// 字体大小
	private int textSize;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, boolean isShowLocation, boolean isShowNewPhotographer) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		textSize = (int) context.getResources().getDimension(R.dimen.search_bar_text_size);
		setLetter(isShowLocation, isShowNewPhotographer);
	}

	public void setLetter(boolean isShowLocation,boolean isShowNewPhotographer) {
		String[] items = new String[] { "定位", "最近", "热门", "A", "B", "C", "D",
				"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
				"R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
		letters = new ArrayList<String>();
		letters.addAll(Arrays.asList(items));
		// With location shown, all three leading entries stay, or only the second is dropped when
		// the new photographer entry is off. Without location, all three are dropped, leaving A to
		// Z.
		if (isShowLocation) {

			if (!isShowNewPhotographer) {
				letters.remove(1);
			}
		} else {
			letters.remove(0);
			letters.remove(0);
			letters.remove(0);
		}

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getHeight();
		int w = getWidth();
		// Each label gets an equal slot. With a height of 580 and 29 labels each slot is 20
		// pixels, and label i has its baseline at the bottom of slot i.
		int eachHeight = h / letters.size();
		float xPos;
		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(Color.parseColor("#777777"));
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			paint.setTypeface(font);
			// Centres each label horizontally by its measured width.
			xPos = w / 2 - paint.measureText(letters.get(i)) / 2;
			canvas.drawText(letters.get(i), xPos, eachHeight * i + eachHeight,
					paint);
			// The paint is reset after each label, so colour, size and typeface are set again on
			// every pass.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = selectedIndex;
		final OnLetterChangedListener listener = this.listener;
		// The touch y is scaled to a slot index the same way onDraw lays them out: y 250 on a
		// 580-high bar with 29 labels gives 12.
		final int choose = (int) ((y / getHeight()) * letters.size());
		switch (action) {
		// Lifting the finger clears the selection without calling the listener.
		case MotionEvent.ACTION_UP:
			selectedIndex = -1;
			invalidate();
			break;

		default:
			if (oldChoose != choose) {
				// Touches above or below the bar give indexes out of range and are ignored.
				if (choose >= 0 && choose < letters.size()) {
					if (listener != null) {
						listener.onLetterChanged(letters.get(choose));
					}
					selectedIndex = choose;
					invalidate();
				}

			}
			break;
		}
		// Returns true for every event, so the bar keeps receiving the whole gesture.
		return true;
	}
	
	public void setOnTouchingLetterChangedListener(
			OnLetterChangedListener listener) {
		this.listener = listener;
	}
	
	public interface OnLetterChangedListener {
		public void onLetterChanged(String s);
	}
}
