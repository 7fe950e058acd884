/*
 * Shows a grid of local photos and keeps an "add photo" placeholder at index 0 while fewer than 18
 * entries are held, recognising it by its null URL. Each real photo is decoded off the UI thread
 * by a PhotoLoadTask, which compares the image view's tag to drop results for views recycled in
 * the meantime. The placeholder opens the picker through CameraAddClickListener.
 */
package com.tellania.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tellania.R;
import com.tellania.entity.ImageEntity;
import com.tellania.photo.PhotoPicker;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

  /**
   * Must be non-null, since getCount inserts the placeholder into this list itself.
   */
  List<ImageEntity> photos;
  private Context context;
  PhotoPicker callback;

  public PhotoGridAdapter(List<ImageEntity> photos, Context context,
      PhotoPicker callback) {
    super();
    this.photos = photos;
    this.context = context;
    this.callback = callback;
  }

  @Override
  public int getCount() {
    // Insert a placeholder entry for the "add photo" cell
    if (photos.size() < 18 && (photos.size() == 0 || photos.get(0).getUrl() != null)) {
      photos.add(0, new ImageEntity());
    }
    return photos.size();
  }

  @Override
  public Object getItem(int position) {
    return photos.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CameraViewHolder holder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.camera_photo_item, null);
      holder = new CameraViewHolder();
      holder.image = (ImageView) convertView.findViewById(R.id.avatar_img);
      holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
      convertView.setTag(holder);
    } else {
      holder = (CameraViewHolder) convertView.getTag();
    }
    // The cell width serves both as the picker's sample size and as the decode size.
    int size = holder.image.getLayoutParams().width;
    if (position == 0 && photos.get(0).getUrl() == null) {
      // An empty tag makes any task still running for this recycled view discard its bitmap.
      holder.image.setTag("");
      holder.image.setImageResource(R.drawable.photo_add);
      holder.image.setOnClickListener(new CameraAddClickListener(this, size));
    } else {
      ImageEntity entity = photos.get(position);
      // Clears the add listener that a recycled placeholder view may still carry.
      holder.image.setOnClickListener(null);
      holder.image.setTag(entity.getUrl());
      if (entity.getUrl().equals(holder.image.getTag().toString())) {
        new PhotoLoadTask(this, entity, size).execute(new ImageView[]{holder.image});
      }
    }

    return convertView;
  }

  private static class CameraViewHolder {

    public ImageView image;
  }
}
