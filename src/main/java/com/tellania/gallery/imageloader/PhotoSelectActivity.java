/*
 * Photo picker screen. initViews reads the cap and a flag from the intent, starts
 * PhotoLoadRunnable on a worker thread and binds the two labels. PhotoHandler then fills the grid
 * with every found path and creates the album popup. Picking an album refills allPaths, the list
 * the grid shows, either with all scanned paths or with the image files listed in that album's
 * folder. chosenPaths is the single selection list shared with the grid adapter and the preview
 * screen, and returnResult sends it back to the caller.
 */
package com.tellania.gallery.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.config.AppConfig;
import com.tellania.customview.HeaderView;
import com.tellania.gallery.model.ImageItem;
import com.tellania.dialog.MessageToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PhotoSelectActivity extends BaseActivity implements HeaderView.HeaderListener, DirPopupWindow.OnDirSelectedListener
{
	/**
	 * Static handle used by the grid click listener, the handler and the preview screen; set in
	 * initViews and cleared in onDestroy.
	 */
	public static PhotoSelectActivity instance = null;
	private GridView gridView;// 显示图片
	TextView chooseDirView;// 选择相册文件夹
	private TextView totalCountView;// 显示已选择的个数
	private PhotoGridAdapter gridAdapter;
	DirPopupWindow dirPopup;
	private int imageCount;
	/**
	 * The same list object is given to the grid adapter; it is cleared and refilled rather than
	 * replaced, so notifyDataSetChanged shows the new contents.
	 */
	private List<String> allPaths = new ArrayList<String>();// 显示的图片路径

	public PhotoGridAdapter getGridAdapter() { return gridAdapter; }

	public TextView getTotalCountView() { return totalCountView; }

	public int getImageCount() { return imageCount; }

	/**
	 * Read from the intent and sent back unchanged by returnResult.
	 */
	private boolean allChoose = false;
	ArrayList<String> chosenPaths = new ArrayList<String>();

	public ArrayList<String> getChosenPaths() { return chosenPaths; }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_select);

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			MessageToast.showResource(R.string.d_no_sdcard);
			this.finish();
		}
	}

	// 调用此方法，会直接将所有的图片添加到allPaths中去并显示
	final void showAllPhotos()
	{
		allPaths.clear();
		allPaths.addAll(photoPaths);
		// The adapter is created only here, after the scan, so gridAdapter stays null until
		// PhotoHandler's success branch runs.
		gridAdapter = new PhotoGridAdapter(this, allPaths, R.layout.grid_item, chosenPaths, imageCount);
		gridView.setAdapter(gridAdapter);
		chooseDirView.setText(R.string.photo_all);
	}

	final void showDirPopup()
	{
		// The popup height is 70% of the screen height in portrait and of the screen width
		// otherwise, e.g. a 1920-pixel-high portrait screen gives 1344.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			dirPopup = new DirPopupWindow(LayoutParams.MATCH_PARENT, (int) (AppConfig.screenHeight * 0.7), photoDirs,
					LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));
		} else
		{
			dirPopup = new DirPopupWindow(LayoutParams.MATCH_PARENT, (int) (AppConfig.screenWidth * 0.7), photoDirs,
					LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));
		}
		// Restores the full window opacity that ShowDirPopupClickListener lowers when it shows the
		// popup.
		dirPopup.setOnDismissListener(new PopupDismissListener(this));
		dirPopup.setOnDirSelectedListener(this);
	}

	List<String> photoPaths = new ArrayList<String>();

	/**
	 * Filled and read by the worker thread to skip folders it has already seen; set to null once
	 * the scan ends.
	 */
	HashSet<String> dirSet = new HashSet<String>();// 已扫描过的图片文件夹
	List<ImageItem> photoDirs = new ArrayList<ImageItem>();

	/**
	 * Created while the activity is being constructed on the main thread, so its messages are
	 * handled there.
	 */
	Handler handler = new PhotoHandler(this);

	private void loadPhotos()
	{
		new Thread(new PhotoLoadRunnable(this)).start();
	}

	private void bindListeners()
	{
		chooseDirView.setOnClickListener(new ShowDirPopupClickListener(this));
		totalCountView.setOnClickListener(new OpenPreviewClickListener(this));
	}

	@Override
	public void onDirSelected(ImageItem dir)
	{
		// The all-photos entry is the one flagged by isSelected; folder entries are added
		// unflagged.
		if (dir.isSelected() == true) // 选择的是全部图片
		{
			allPaths.clear();
			allPaths.addAll(photoPaths);
		} else
		{
			String imageDir = dir.getPath();// 选择是的图片路径
			// The folder is taken from the cover path by cutting at the last slash, e.g.
			// /a/b/c.jpg gives /a/b.
			int p = dir.getPath().lastIndexOf("/");

			imageDir = dir.getPath().substring(0, p);

			File mFolder = new File(imageDir);
			// Lists the folder again rather than filtering photoPaths, so the scan's newest-first
			// order does not apply here.
			String[] filenames = mFolder.list();
			allPaths.clear();
			for (String filename : filenames)
			{
				// The same extension and leading-dot rules as the scan, applied here to the file
				// name.
				if ((filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
						&& !filename.startsWith("."))
				{
					String imagePath = imageDir + "/" + filename;
					allPaths.add(imagePath);
				}
			}
		}

		// allPaths is the adapter's own list, so notifying it is enough to show the new set.
		gridAdapter.notifyDataSetChanged();
		String albumName = dir.isSelected() ? getString(R.string.d_all_photo) : dir.getAlbumName();
		chooseDirView.setText(albumName);
		dirPopup.dismiss();
	}

	@Override
	public void initViews()
	{
		instance = this;
		// The cap on selections; a missing or 0 value is raised to 1 below.
		imageCount = getIntent().getIntExtra(PhotoSelectActivity.IMAGE_COUNT_KEY, 0);

		allChoose = getIntent().getBooleanExtra(PhotoSelectActivity.IS_ALL_CHOOSE_KEY, false);

		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.showBackButton();
		headerView.setRightText(R.string.ok);
		headerView.setTitle(R.string.photo_select);
		headerView.setHeaderListener(this);

		gridView = (GridView) findViewById(R.id.id_gridView);

		// Checks the requested orientation, not the current configuration that showDirPopup
		// checks.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{// 横向的时候显示的数目
			gridView.setNumColumns(5);
		}
		chooseDirView = (TextView) findViewById(R.id.id_choose_dir);
		totalCountView = (TextView) findViewById(R.id.id_total_count);

		if (imageCount == 0)
		{// 默认为选择一张
			imageCount = 1;
		}
		// Scanning starts only after the views are found, because PhotoHandler uses gridView and
		// chooseDirView when the scan finishes.
		loadPhotos();
		bindListeners();
	}

	@Override
	public String getTitleText()
	{
		return getString(R.string.local_photo_select_page);
	}

	@Override
	public int getNetworkStatus()
	{
		return 0;
	}

	@Override
	public void onLeftClick()
	{
	}

	@Override
	public void onRightClick()
	{
		if (chosenPaths.isEmpty())
		{
			MessageToast.showResource(R.string.not_choose_image);
		} else
		{
			returnResult();
		}
	}

	public final static String IMAGE_COUNT_KEY = "ImageCountKey";
	public final static String IS_ALL_CHOOSE_KEY = "IsAllChooseKey";
	public final static String IMAGE_CHOOSE_KEY = "ImageChooseKey";

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		instance = null;
	}

	public void returnResult()
	{
		Intent it = getIntent();
		// Replies on the same intent that started the activity, carrying the chosen paths and the
		// unchanged flag.
		it.putExtra(IMAGE_CHOOSE_KEY, chosenPaths);
		it.putExtra(IS_ALL_CHOOSE_KEY, allChoose);
		setResult(Activity.RESULT_OK, it);
		finish();
	}

	@Override
	protected void onResume()
	{

		super.onResume();
		// Refreshes the label when returning from the preview, which may have rewritten
		// chosenPaths.
		if (chosenPaths.isEmpty())
		{
			totalCountView.setTextColor(Color.GRAY);
			totalCountView.setText(getString(R.string.d_chooosed));
		} else
		{
			totalCountView.setTextColor(Color.WHITE);
			totalCountView.setText(String.format("%s(%d)", getString(R.string.d_chooosed), chosenPaths.size()));
		}
	}


}
