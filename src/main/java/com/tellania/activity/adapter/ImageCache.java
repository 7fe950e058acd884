/*
 * Lays out an album as rows of two image cells and, when addable, reserves the first cell for an
 * "add photo" entry. getCount keeps that placeholder at index 0 of the shared images list, and
 * getView maps row n to list indices 2n and 2n+1. The click listeners read the package-private
 * activity, images, addable, imageHelper and userKey fields. Each loaded thumbnail comes back
 * through onImageLoadSuccess and is kept in an LRU bitmap cache exposed by getBitmapCache.
 */
package com.tellania.activity.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.config.AppConfig;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.entity.ImageEntity;
import com.tellania.photo.AppHelper;
import com.tellania.photo.PhotoPicker;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ImageCache extends BaseAdapter implements AsyncLoadImageView.ImageLoadSuccessListener {

  BaseActivity activity;
  ArrayList<ImageEntity> images;
  boolean addable;
  PhotoPicker imageHelper;
  private LruCache<String, Bitmap> bitmapCache;
  /**
   * Cells per row; all index and row-count arithmetic uses it.
   */
  private final int columnCount = 2;
  private LinearLayout.LayoutParams leftParams;
  private LinearLayout.LayoutParams rightParams;
  private View.OnClickListener itemClickListener = new AlbumItemClickListener(this);
  String userKey;

  public ImageCache(BaseActivity activity, ArrayList<ImageEntity> images, boolean addable,
      PhotoPicker imageHelper, String userKey) {
    super();
    this.activity = activity;
    this.images = images;
    this.imageHelper = imageHelper;
    this.addable = addable;
    this.userKey = userKey;

    int border = (int) activity.getResources().getDimension(R.dimen.model_album_item_margin);
    // Each cell is half of AppConfig.screenWidth wide and 1.15 times that tall, e.g. 720 gives
    // 360 by 414.
    int rectWidth = AppConfig.screenWidth / columnCount;
    int rectHeight = (int) (1.15f * rectWidth);

    leftParams = new LinearLayout.LayoutParams(rectWidth, rectHeight);
    // The left cell gets a right margin and the right cell a left margin, which leaves twice the
    // border between them.
    leftParams.setMargins(0, 0, border, 0);

    rightParams = new LinearLayout.LayoutParams(rectWidth, rectHeight);
    rightParams.setMargins(border, 0, 0, 0);

    // The budget is an eighth of the heap limit in bytes, and sizeOf charges each bitmap its byte
    // count, so the budget is spent in bytes rather than entries.
    int maxMemory = (int) Runtime.getRuntime().maxMemory();
    int cacheSize = maxMemory / 8;
    this.bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
      @Override
      protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
      }
    };
  }

  public LruCache<String, Bitmap> getBitmapCache() {
    return this.bitmapCache;
  }

  @Override
  public int getCount() {
    if (this.images == null) {
      return 0;
    }
    // Insert a placeholder entry for the "add photo" cell
    if (addable && images.size() < 18 && (images.size() == 0 || images.get(0).getId() != null)) {
      images.add(0, new ImageEntity());
    }
    // Rows are the entry count divided by 2, rounded up; for example 5 entries give 3 rows.
    return images.size() % columnCount == 0 ? images.size() / columnCount : images.size()
        / columnCount + 1;
  }

  @Override
  public Object getItem(int position) {
    return images.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    AlbumViewHolder holder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(activity).inflate(R.layout.album_list_item, null);

      holder = new AlbumViewHolder();
      holder.leftImage = (AsyncLoadImageView) convertView.findViewById(R.id.left_img);
      holder.leftImage.setLayoutParams(leftParams);
      holder.leftImage.hideProgressBar();
      holder.leftImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
      holder.leftImage.setDefaultImage(R.drawable.loading);
      holder.leftImage.setLimitWidth(leftParams.width);

      holder.rightImage = (AsyncLoadImageView) convertView.findViewById(R.id.right_img);
      // The right cell's listener never changes, so it is set once at inflation; the left one is
      // set on every bind because it switches between adding and viewing.
      holder.rightImage.setOnClickListener(itemClickListener);
      holder.rightImage.setLayoutParams(rightParams);
      holder.rightImage.hideProgressBar();
      holder.rightImage.setDefaultImage(R.drawable.loading);
      holder.rightImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
      holder.rightImage.setLimitWidth(leftParams.width);
      convertView.setTag(holder);
    } else {
      holder = (AlbumViewHolder) convertView.getTag();
    }

    // Only row 0 can hold the placeholder. Clearing the URL makes this recycled view reload when a
    // real image is later bound to it.
    if (addable && images.get(0).getId() == null && position * columnCount == 0) {
      holder.leftImage.setImageUrl(null);
      holder.leftImage.showImageResource(R.drawable.photo_add);
      // AlbumAddClickListener receives the cell width and passes it on as the sample size.
      holder.leftImage.setOnClickListener(new AlbumAddClickListener(this, leftParams.width));
    } else {
      holder.leftImage.setOnClickListener(itemClickListener);
      ImageEntity leftImage = images.get(position * columnCount);
      holder.leftImage.setVisibility(View.VISIBLE);
      // The tag holds the list index that AlbumItemClickListener parses.
      holder.leftImage.setTag(position * columnCount);
      String leftImageUrl =
          AppHelper
              .buildThumbnailUrl(leftImage.getUrl(), leftParams.width, leftParams.height);

      if (!leftImageUrl.equals(holder.leftImage.getImageUrl())) {
        holder.leftImage.setImageUrl(leftImageUrl);
        holder.leftImage.setImageLoadSucessListener(this);
        holder.leftImage.loadImage();
      }

    }

    // When the last row has only one entry, the right cell is made INVISIBLE so it keeps its
    // space; for example with 5 entries, row 2's right index 5 is out of range.
    if (columnCount * position + 1 < images.size()) {
      ImageEntity rightImage = images.get(columnCount * position + 1);
      holder.rightImage.setVisibility(View.VISIBLE);
      holder.rightImage.setTag(columnCount * position + 1);
      String rightImageUrl =
          AppHelper
              .buildThumbnailUrl(rightImage.getUrl(), rightParams.width,
                  rightParams.height);
      if (!rightImageUrl.equals(holder.rightImage.getImageUrl())) {
        holder.rightImage.setImageUrl(rightImageUrl);
        holder.rightImage.setImageLoadSucessListener(this);
        holder.rightImage.loadImage();
      }
    } else {
      holder.rightImage.setVisibility(View.INVISIBLE);
    }

    return convertView;
  }

  @Override
  public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
    // The cache key is the URL up to its last '?', so the URL must contain one. If a bitmap is
    // already cached under that key, the new one is not stored.
    imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf("?"));
    if (this.bitmapCache.get(imageUrl) == null) {
      this.bitmapCache.put(imageUrl, bitmap);
    }
  }

  private static class AlbumViewHolder {

    private AsyncLoadImageView leftImage;
    private AsyncLoadImageView rightImage;
  }
}
