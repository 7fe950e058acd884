/*
 * Runs the first stage of loading an image for AsyncLoadImageView. On a background thread it
 * decodes the bitmap for the URL through the view; on the UI thread it either shows that bitmap or
 * starts a download. Both stages check the view's cancelled flag, so a cancel stops the chain at
 * either point.
 */
package com.tellania.customview;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import net.ralrodex.frameworks.util.LogUtil;

class ImageCacheTask extends AsyncTask<Void, Void, Bitmap> {

    final AsyncLoadImageView view;
    private final String url, path;

    ImageCacheTask(AsyncLoadImageView view, String url, String path) {
        super();
        this.view = view;
        this.url = url;
        this.path = path;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return this.loadFromCache(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        this.onBitmapLoaded(bitmap);
    }

    protected Bitmap loadFromCache(Void... params) {
        //判断是否已经取消加载
        if(view.cancelled) {
            LogUtil.debug("------>cancel read:%s", url);
            return null;
        }
        return view.decodeBitmap(this.url);
    }

    /**
     * 如果bitmap为空，则下载图片，否则显示图片
     */
    protected void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap means the decode found nothing usable, so a download starts unless loading
        // was cancelled meanwhile.
        if(bitmap == null) {
            if(!view.cancelled) {
                view.downloadImage(path, url);
            } else {
                LogUtil.debug("------>cancel down:%s", url);
            }
        } else if(view.imageUrl != null && view.imageUrl.equals(this.path)) {
            // The bitmap is shown only while the view's imageUrl still equals this task's path, so
            // a late result for an image the view no longer wants changes nothing.
            view.showBitmap(view.imageUrl, bitmap);
        }
    }
}
