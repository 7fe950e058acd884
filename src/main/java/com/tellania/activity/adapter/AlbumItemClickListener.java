/*
 * Opens PictureViewActivity for a tapped album image, passing the whole images list and the tapped
 * index. When the album is addable it also passes userKey and starts the activity for a result
 * with request code 18.
 */
package com.tellania.activity.adapter;

import android.content.Intent;
import android.view.View;

import com.tellania.activity.PictureViewActivity;

class AlbumItemClickListener implements View.OnClickListener {

  final ImageCache adapter;

  AlbumItemClickListener(ImageCache imageCache) {
    this.adapter = imageCache;
  }

  @Override
  public void onClick(View view) {
    // The tag is the list index ImageCache set on the cell; when a placeholder sits at index 0,
    // that entry is counted too.
    int position = Integer.parseInt(view.getTag().toString());
    Intent intent = new Intent(adapter.activity, PictureViewActivity.class);
    intent.putExtra("PictureUrlsKey", adapter.images);
    intent.putExtra("PicturePositionKey", position);
    if (adapter.addable) {
      intent.putExtra("userKeyIDKey", adapter.userKey);
      adapter.activity.startActivityForResult(intent, 18);
    } else {
      adapter.activity.startActivity(intent);
    }
  }
}
