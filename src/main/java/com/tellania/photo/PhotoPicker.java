/*
 * Lets the user pick a photo from the camera or a gallery screen and turns the result into a
 * Bitmap. showConfirmDialog shows a PictureDialog with this object as its listener;
 * onPictureChosen then starts either the camera with an output file or a photo-selection activity
 * for result. The hosting activity must pass its result to loadBitmapFromResult, which decodes the
 * chosen path and keeps the bitmap for getBitmap and saveBitmap.
 */
package com.tellania.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.tellania.dialog.PictureDialog;
import com.tellania.gallery.imageloader.LablePhotoSlelectActivity;
import com.tellania.gallery.imageloader.PhotoSelectActivity;

import java.io.File;

import net.ralrodex.frameworks.util.BitmapUtil;
import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.MediaUtil;
import net.ralrodex.frameworks.util.StringUtil;

public class PhotoPicker implements PictureDialog.PictureListener {

	public static final int CAMERA_REQUEST_CODE = 1;
	public static final int GALLERY_REQUEST_CODE = 2;

	private Activity activity;
	private String imagePath;
	private Uri imageUri;
	/**
	 * -1 is what gets passed to BitmapUtil.decodeBitmap until setSampleSize changes it.
	 */
	private int sampleSize;
	private String initialPath;
	private Bitmap bitmap;
	/**
	 * Set when the choice dialog is shown and cleared only through setPending, so callers can tell
	 * a result is expected.
	 */
	private boolean pending;
	/**
	 * Sent to the gallery activity under the ImageCountKey extra.
	 */
	private int imageCount = 1;
	
	private int sourceMode = 0; // 0: 全部，1：有标签的
	
	public PhotoPicker(Activity activity) {
		this(activity, null);
	}
	
	public PhotoPicker(Activity activity, String imagePath) {
		this.activity = activity;
		this.sampleSize = -1;
		this.initialPath = imagePath;
	}
	
	public void setInitialPath(String path) {
		this.initialPath = path;
	}
	
	public void setPending(boolean pending) {
		this.pending = pending;
	}
	
	public void setImageCount(int countClip) {
		imageCount = countClip;
	}
	
	public void setSourceMode(int mode) {
		sourceMode = mode;
	}
	
	public void showConfirmDialog(int camera, int picture, int title) {
		PictureDialog dialog = new PictureDialog(activity);
		dialog.setCameraText(activity.getString(camera));
		dialog.setPictureText(activity.getString(picture));
		dialog.setListener(this);
		dialog.show();
		
		pending = true;
	}

	public Bitmap loadBitmapFromResult(int requestCode, int resultCode, Intent data) {
		Bitmap result = null;
		// Camera results may arrive with no data, and then the imagePath set in onPictureChosen is
		// used; an empty gallery path also leaves the previous imagePath in place.
		if (null != data) { // from gallery
			String path = MediaUtil.getPath(activity, data);
			if (StringUtil.isNotEmpty(path)) {
				imagePath = path;
			}
		}
		
		if (StringUtil.isNotEmpty(imagePath)) {
			result = BitmapUtil.decodeBitmap(imagePath, sampleSize);
			bitmap = result;
		}
		return result;
	}
	
	/**
	 * Overwrites the file at imagePath with the last decoded bitmap as JPEG at quality 100, so
	 * loadBitmapFromResult must have run first.
	 */
	public void saveBitmap() {
		BitmapUtil.compressToFile(bitmap, imagePath, 100, false, Bitmap.CompressFormat.JPEG);
	}
	
	public String getImagePath() {
		return imagePath;
	}
	
	public int getSampleSize() {
		return sampleSize;
	}
	
	public void setSampleSize(int size) {
		this.sampleSize = size;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public boolean isPending() {
		return pending;
	}
	
	@Override
	public void onPictureChosen(int which) {
		if (which == 0) { // camera
			try {
				if (StringUtil.isNotEmpty(initialPath)) {
					imagePath = initialPath;
				} else {
					// Without an initial path the photo goes to the external storage root, named
					// by the current time in milliseconds plus .jpg.
					imagePath = String.format("%s/%s.jpg", Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis());
				}

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(imagePath);
				// The camera app writes to the EXTRA_OUTPUT file, so its parent directory is
				// created first.
				if (file.getParentFile().exists() == false) {
					file.getParentFile().mkdirs();
				}
				imageUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

				activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
			} catch (Exception ex) {
				LogUtil.log(ex.getMessage());
			}
		} else { // gallery
			Intent intent = new Intent();
			intent.putExtra("ImageCountKey", imageCount);
			// Mode 1 opens the labelled selection screen; any other value opens the general one.
			if (sourceMode == 1) {
				intent.setClass(activity, LablePhotoSlelectActivity.class);
			} else {
				intent.setClass(activity, PhotoSelectActivity.class);
			}
			
			activity.startActivityForResult(intent, GALLERY_REQUEST_CODE);
		}
	}
}
