/*
 * Decodes the fragment's image file off the main thread, scaled against the configured screen
 * width. Back on the main thread it places the bitmap in the fragment's ImageView. It then
 * attaches a PhotoViewAttacher whose taps toggle the preview screen's title and bottom bars.
 */
package com.tellania.gallery.imageloader;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.tellania.chat.view.photoview.PhotoViewAttacher;
import com.tellania.config.AppConfig;

import net.ralrodex.frameworks.util.BitmapUtil;

class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    final ImageLocalFragment fragment;

    LoadBitmapTask(ImageLocalFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        Bitmap b = loadBitmap(params);
        return b;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        Bitmap b = result;
        showBitmap(b);
    }

    protected Bitmap loadBitmap(Void... params) {
        return BitmapUtil.decodeBitmap(fragment.path, AppConfig.screenWidth);
    }

    protected void showBitmap(Bitmap b) {
        super.onPostExecute(b);
        // A failed decode gives null, which leaves the ImageView as it was and attaches no zoom
        // handler or tap listener.
        if (b != null) {
            fragment.imageView.setImageBitmap(b);
            fragment.attacher = new PhotoViewAttacher(fragment.imageView);
            fragment.attacher.update();
            // Photo taps go to PhotoTapToggleListener, which shows or hides both bars of
            // PhotoPreViewActivity.
            fragment.attacher.setOnPhotoTapListener(new PhotoTapToggleListener(this));
        }
    }
}
