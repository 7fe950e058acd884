/*
 * Keeps a grid of photos, seeded from the "CameraPhotoKey" extra or empty. It adds compressed
 * photos from the camera (request 1) or an image chooser (request 2), and the header's right
 * button returns the list under the same key. The first entry is treated as a placeholder while it
 * has no URL, and once the list holds 18 entries each new photo overwrites index 0 instead of
 * growing the list.
 */
package com.tellania.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.GridView;

import com.tellania.R;
import com.tellania.activity.adapter.PhotoGridAdapter;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.HeaderView;
import com.tellania.entity.ImageEntity;
import com.tellania.photo.AppHelper;
import com.tellania.photo.PhotoPicker;

import java.util.ArrayList;
import java.util.List;

public class CameraPhotoActivity extends BaseActivity implements
		HeaderView.HeaderListener {

	@Override
	public void initViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.showBackButton();
		headerView.setRightText(R.string.done);
		headerView.setHeaderListener(this);
		gridView = (GridView) findViewById(R.id.camera_choosed);
		// The picker writes to this new path, which onActivityResult reads back through
		// getImagePath to compress.
		photoPicker = new PhotoPicker(this, AppHelper.createScaledImagePath());
		if (getIntent().getParcelableArrayListExtra(
				"CameraPhotoKey") != null) {
			photos = getIntent().getParcelableArrayListExtra(
					"CameraPhotoKey");
		} else {
			photos = new ArrayList<ImageEntity>();
		}

		adapter = new PhotoGridAdapter(photos, this, photoPicker);
		gridView.setAdapter(adapter);

	}

	private GridView gridView;
	private PhotoGridAdapter adapter;
	private ArrayList<ImageEntity> photos;
	private PhotoPicker photoPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_photo);
	}

	@Override
	public void onLeftClick() {
		
	}

	@Override
	public void onRightClick() {
		Intent data = new Intent();
		// the first entry is a placeholder while it has no url
		if(photos.get(0).getUrl() == null){
			photos.remove(0);
		}
		data.putExtra("CameraPhotoKey", photos);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				Bitmap bitmap = null;
				if (photoPicker != null) {
					bitmap = photoPicker.loadBitmapFromResult(requestCode,
							resultCode, data);
				}
				if (bitmap != null) {
					String url = AppHelper.compressImageFile(photoPicker.getImagePath());
					ImageEntity photo = new ImageEntity();
					photo.setUrl(url);
					// The loop starts at 1 to skip the placeholder, whose null URL cannot be
					// compared. A photo whose compressed path is already listed is dropped without
					// refreshing the grid.
					for(int i = 1; i<photos.size(); i++){
						ImageEntity onePhoto = photos.get(i);
						if(onePhoto.getUrl().equals(url)){
							return;
						}
					}
					
					// For example, 17 entries grow to 18 with add, and after that each new photo
					// overwrites index 0.
					if (photos.size() == 18) {
						photos.set(0, photo);
					} else {
						photos.add(photo);
					}
					
					adapter.notifyDataSetChanged();
					
				}

			}else if(requestCode == 2){
				// Chooser results skip the duplicate check, and each path is compressed and added
				// under the same 18-entry rule.
				List<String> list = data.getStringArrayListExtra("ImageChooseKey");
				if(list != null){ 
					for(int i= 0; i<list.size(); i++){
						String url = AppHelper.compressImageFile(list.get(i));
						ImageEntity photo = new ImageEntity();
						photo.setUrl(url);
						if (photos.size() == 18) {
							photos.set(0, photo);
						} else {
							photos.add(photo);
						}
						adapter.notifyDataSetChanged();
					}
					
				}
			}
		}
	}

	@Override
	public String getTitleText() {
		return getString(R.string.camera_man_photo_page);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}

}
