/*
 * Decodes one photo for PhotoGridAdapter off the UI thread and shows it in the image view only if
 * the view still belongs to that photo.
 */
package com.tellania.activity.adapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.tellania.entity.ImageEntity;

import net.ralrodex.frameworks.util.BitmapUtil;

class PhotoLoadTask extends AsyncTask<Object, Integer, Object> {

  ImageView imageView;
  final PhotoGridAdapter adapter;
  private final ImageEntity entity;
  private final int size;

  PhotoLoadTask(PhotoGridAdapter photoGridAdapter, ImageEntity entity, int size) {
    this.adapter = photoGridAdapter;
    this.entity = entity;
    this.size = size;
  }

  @Override
  protected Object doInBackground(Object... params) {
    return loadBitmap((ImageView[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    showBitmap((Bitmap) result);
  }

  protected Bitmap loadBitmap(ImageView... param) {
    Bitmap headImage = BitmapUtil.decodeBitmap(entity.getUrl(),
        size);
    // The target view is captured on the background thread from the execute arguments and used
    // later on the UI thread.
    imageView = param[0];
    return headImage;
  }

  protected void showBitmap(Bitmap bitmap) {
    super.onPostExecute(bitmap);
    // Skip if the view has been recycled for another image
    if (bitmap != null && entity.getUrl().equals(imageView.getTag().toString())) {
      imageView.setImageBitmap(bitmap);
    }
  }
}
