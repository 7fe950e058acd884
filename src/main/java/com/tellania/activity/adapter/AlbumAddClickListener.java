/*
 * Handles a tap on the "add photo" cell of the ImageCache album grid by setting up the adapter's
 * PhotoPicker and asking it to show its source dialog. When
 * RegisterCameraManDetailActivity.submitStep is 1 it only shows a toast.
 */
package com.tellania.activity.adapter;

import android.view.View;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.activity.cameraman.RegisterCameraManDetailActivity;

class AlbumAddClickListener implements View.OnClickListener {

  final ImageCache adapter;
  /**
   * Holds the cell width ImageCache passes in, which is handed on to setSampleSize.
   */
  private final int position;

  AlbumAddClickListener(ImageCache imageCache, int position) {
    this.adapter = imageCache;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    adapter.imageHelper.setSampleSize(position);
    if (RegisterCameraManDetailActivity.submitStep == 1) {
      Toast.makeText(adapter.activity, R.string.camera_man_save_photo_conn, Toast.LENGTH_LONG)
          .show();
    } else {
      int imageCount = 0;
      // images includes the placeholder, so 18 - size + 1 is the number of free slots, capped at
      // 5; for example 16 entries give 3 and 10 entries give 5.
      if ((18 - adapter.images.size()) < 4) {
        imageCount = (18 - adapter.images.size() + 1);
      } else {
        imageCount = 5;
      }
      adapter.imageHelper.setImageCount(imageCount);
      adapter.imageHelper
          .showConfirmDialog(R.string.import_img_camera, R.string.import_img_albums,
              R.string.import_img_albums);
    }
  }
}
