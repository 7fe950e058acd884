/*
 * Handles a tap on the "add photo" cell of PhotoGridAdapter. It passes the cell width as the
 * sample size and the free slot count as the image count to the adapter's PhotoPicker, then shows
 * the picker's dialog.
 */
package com.tellania.activity.adapter;

import android.view.View;

import com.tellania.R;

class CameraAddClickListener implements View.OnClickListener {

  final PhotoGridAdapter adapter;

  private final int position;

  CameraAddClickListener(PhotoGridAdapter photoGridAdapter, int position) {
    this.adapter = photoGridAdapter;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    adapter.callback.setSampleSize(position);
    // photos includes the placeholder, so 5 entries give 18 - 5 + 1 = 14.
    adapter.callback.setImageCount((18 - adapter.photos.size() + 1));
    adapter.callback.showConfirmDialog(R.string.import_img_camera, R.string.import_img_albums,
        R.string.import_img_albums);
  }
}
