/*
 * Pager preview of the paths chosen in PhotoSelectActivity, read through its static instance. It
 * copies them into photoPaths, which sets the pages, and into selectedPaths, the working
 * selection. The selected control toggles the current page's path only in selectedPaths, so pages
 * never disappear. The page-number label writes the working selection back to the picker and
 * closes the preview. The count label, when something is still selected, writes it back, returns
 * the result through the picker and closes both screens.
 */
package com.tellania.gallery.imageloader;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.MyViewPager;

import java.util.ArrayList;

public class PhotoPreViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	/**
	 * Set in onCreate and cleared in onDestroy; PhotoTapToggleListener reaches the title and
	 * bottom bars through it.
	 */
	public static PhotoPreViewActivity instance = null;
	private MyViewPager pager;
	private PreviewPagerAdapter adapter;
	private ArrayList<String> photoPaths;
	private ArrayList<String> selectedPaths;
	private TextView pictureNumberView;// 显示当前位置，点击后返回
	private TextView chooseView;// 主要是用来显示一共选择了多少发照片，同时计算一共选择个多少张图片
	private TextView selectedView;// 确定是否选中当前图片
	private int currentPosition;
	/**
	 * The picker's selection cap, shown as the denominator in the count label.
	 */
	private int totalCount;
	private View titleView;
	private View bottomView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_preview);
		instance = this;
	}

	public View getTitleView()
	{
		return titleView;
	}

	public View getBottomView()
	{
		return bottomView;
	}

	@Override
	public void initViews()
	{
		pager = (MyViewPager) findViewById(R.id.pager);
		pictureNumberView = (TextView) findViewById(R.id.picture_number);
		chooseView = (TextView) findViewById(R.id.choosed);
		selectedView = (TextView) findViewById(R.id.selected);

		pictureNumberView.setOnClickListener(this);
		chooseView.setOnClickListener(this);
		selectedView.setOnClickListener(this);

		// A copy, so toggling here leaves the picker's list untouched until one of the labels
		// writes selectedPaths back.
		photoPaths = new ArrayList<String>(PhotoSelectActivity.instance.getChosenPaths());
		totalCount = PhotoSelectActivity.instance.getImageCount();
		titleView = findViewById(R.id.title);
		bottomView = findViewById(R.id.bottom);

		if (photoPaths == null || photoPaths.isEmpty())
		{
			finish();
		}

		// Starts with every previewed photo selected; e.g. 3 chosen paths with a cap of 9 show
		// (3/9) before the count text.
		selectedPaths = new ArrayList<String>(photoPaths);

		chooseView.setText(String.format("(%d/%d)%s", selectedPaths.size(), totalCount, getString(R.string.d_photo_count)));

		adapter = new PreviewPagerAdapter(getSupportFragmentManager(), photoPaths);
		pager.setAdapter(adapter);
		// currentPosition is still 0 at this point, so the label names the first page, e.g. page 1
		// of 3.
		String text = getString(R.string.picture_number, currentPosition + 1, pager.getAdapter().getCount());
		pictureNumberView.setText(text);
		currentPosition = 0;
		pager.setOnPageChangeListener(this);
	}

	@Override
	public String getTitleText()
	{
		return getString(R.string.local_photo_page);
	}

	@Override
	public int getNetworkStatus()
	{
		return 0;
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int arg0)
	{
		this.currentPosition = arg0;
		String text = getString(R.string.picture_number, arg0 + 1, pager.getAdapter().getCount());
		pictureNumberView.setText(text);
		// The indicator is recomputed for each page because selection is tracked by path, not by
		// page index.
		if (selectedPaths.contains(photoPaths.get(currentPosition)))
		{
			selectedView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.pictures_selected), null, null, null);
		} else
		{
			selectedView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.picture_unselected), null, null, null);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.picture_number:
			// The picker's list is cleared and refilled in place rather than replaced, because its
			// grid adapter holds the same list object; notifyDataSetChanged then redraws the
			// ticks.
			PhotoSelectActivity.instance.getChosenPaths().clear();
			PhotoSelectActivity.instance.getChosenPaths().addAll(selectedPaths);
			PhotoSelectActivity.instance.getGridAdapter().notifyDataSetChanged();
			finish();

			break;
		case R.id.selected:
			// 切换当前图片的选中状态
			if (selectedPaths.contains(photoPaths.get(currentPosition)))
			{
				selectedPaths.remove(photoPaths.get(currentPosition));// 当前图片删除
				chooseView.setText(String.format("(%d/%d)%s", selectedPaths.size(), totalCount, getString(R.string.d_photo_count)));// 删除后，文字改变
				selectedView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.picture_unselected), null, null, null);
			} else
			{
				// A path added back goes to the end, so the order returned to the picker can
				// differ from the original order.
				selectedPaths.add(photoPaths.get(currentPosition));
				chooseView.setText(String.format("(%d/%d)%s", selectedPaths.size(), totalCount, getString(R.string.d_photo_count)));// 添加后，文字改变
				selectedView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.pictures_selected), null, null, null);
			}
			// The color follows emptiness after each toggle; gray shows that the count label will
			// do nothing when tapped.
			if (selectedPaths.isEmpty())
			{
				chooseView.setTextColor(Color.GRAY);
			} else
			{
				chooseView.setTextColor(Color.WHITE);
			}
			break;
		case R.id.choosed:
			// An empty selection makes the count label inert, so the preview stays open.
			if (!selectedPaths.isEmpty())
			{// 注意Activity退出的时候，要把选择的图片的地址全部赋值给PhotoSelectActivity
				PhotoSelectActivity.instance.getChosenPaths().clear();
				PhotoSelectActivity.instance.getChosenPaths().addAll(selectedPaths);
				// returnResult sets the picker's result and already finishes the picker itself.
				PhotoSelectActivity.instance.returnResult();
				PhotoSelectActivity.instance.finish();
				finish();
			}
			break;
		}
	}

	private class PreviewPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * The same list as the activity's photoPaths, so the page count and page order follow it.
		 */
		private ArrayList<String> photoPaths;

		public PreviewPagerAdapter(FragmentManager fm, ArrayList<String> photoPaths)
		{
			super(fm);
			this.photoPaths = photoPaths;
		}

		@Override
		public int getCount()
		{
			return photoPaths == null ? 0 : photoPaths.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			// Each page gets a fresh fragment for its path; FragmentStatePagerAdapter may destroy
			// and recreate pages as the user swipes.
			return ImageLocalFragment.newInstance(photoPaths.get(position));
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleared so the static field does not keep referring to this activity after it is
		// destroyed.
		instance = null;
	}
}
