/*
 * Shows a five-page swipeable guide. initViews inflates guide_item once per page, sets each page's
 * image, and hands the views to a MyPagerAdapter on the pager. Only the last page shows its
 * button, and GuideStartListener handles taps on it.
 */
package com.tellania.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tellania.R;
import com.tellania.activity.adapter.MyPagerAdapter;
import com.tellania.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	private ViewPager pager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
	}

	@Override
	public String getTitleText() {
		return getString(R.string.guide_page);
	}

	@Override
	public void initViews() {
		pager = (ViewPager) findViewById(R.id.pager);
		// Inflated with no parent, so each page view is attached only through the pager adapter.
		View root = LayoutInflater.from(this).inflate(R.layout.guide_item, null);
		ImageView item = (ImageView) root.findViewById(R.id.start);
		item.setImageResource(R.drawable.guide01);
		View root2 = LayoutInflater.from(this).inflate(R.layout.guide_item, null);
		ImageView item2 = (ImageView) root2.findViewById(R.id.start);
		item2.setImageResource(R.drawable.guide02);
		View root3 = LayoutInflater.from(this).inflate(R.layout.guide_item, null);
		ImageView item3 = (ImageView) root3.findViewById(R.id.start);
		item3.setImageResource(R.drawable.guide03);
		View root4 = LayoutInflater.from(this).inflate(R.layout.guide_item, null);
		ImageView item4 = (ImageView) root4.findViewById(R.id.start);
		item4.setImageResource(R.drawable.guide04);
		
		View root5 = LayoutInflater.from(this).inflate(R.layout.guide_item, null);
		ImageView item5 = (ImageView) root5.findViewById(R.id.start);
		item5.setImageResource(R.drawable.guide05);
		// The button is made visible on the fifth page only.
		Button button = (Button) root5.findViewById(R.id.button);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new GuideStartListener(this));
		// The order of this list is the page order.
		List<View> list = new ArrayList<View>();
		list.add(root);
		list.add(root2);
		list.add(root3);
		list.add(root4);
		list.add(root5);
		MyPagerAdapter adapter = new MyPagerAdapter(list);
		pager.setAdapter(adapter);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}

}
