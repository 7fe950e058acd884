/*
 * Shows an image in an inflated layout made of an image view and a progress bar, going from a url
 * or local path to a file on external storage and then to a decoded bitmap. loadImage turns the
 * stored url into a cache path and starts an ImageCacheTask. If starting that task throws,
 * downloadImage starts an ImageDownloadTask instead, and a failure there shows the failure mark.
 * decodeBitmap scales a cached file by the configured limits, and showBitmap displays a result and
 * notifies both listeners. cancelLoading cancels both kinds of task and raises the cancelled flag;
 * each new load clears the flag.
 */
package com.tellania.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tellania.R;

import java.io.File;

import net.ralrodex.frameworks.util.BitmapUtil;
import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

/**
 * 异步加载图片的图片容器：先读取外部存储中的缓存，读取失败时下载网络图片，并以 bitmap 方式显示到 imageView 上。
 */
public class AsyncLoadImageView extends LinearLayout {

    private ProgressBar progressBar;
    /**
     * 图片层
     */
    private ImageView mImageView;

    /**
     * 默认图片id
     */
    private int defaultImageResId;

    /**
     * Shown as the background, not the image, when a download fails; 0 means no mark.
     */
    private int downloadFailedMarkResId;
    /**
     * 图片的 url
     */
    String imageUrl;

    /**
     * Set by loadImage or showLocalImage; for a local image it equals the source path.
     */
    private String cachePath;

    /**
     * When positive, this takes priority over limitSize in decodeBitmap.
     */
    int limitWidth; // 限制宽度

    int limitSize = 0; // 限制尺寸

    /**
     * 图片获取完成后回调接口
     */
    private ImageLoadListener imageLoadListener;

    private ImageLoadSuccessListener imageLoadSuccessListener;

    /**
     * Kept so that cancelLoading can cancel whichever task was started.
     */
    private AsyncTask downloadTask;
    private AsyncTask localLoadTask;
    /**
     * Package-visible flag, cleared at the start of each load and set by cancelLoading.
     */
    boolean cancelled;

    public AsyncLoadImageView(Context context) {
        this(context, null);
    }

    public AsyncLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.async_down_image_view, this);
        mImageView = (ImageView) findViewById(R.id.async_down_image_imageview);
        progressBar = (ProgressBar) findViewById(R.id.async_down_img_bar);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Only swaps the reference. Later calls act on the given view, which is not added to this
     * layout.
     */
    public void setImageView(ImageView mImageView) {
        this.mImageView = mImageView;
    }

    /**
     * @param resId description:设置当下载图片失败后所显示的图片
     * @Title: setDownLoadFaildeMarkImg
     */
    public void setDownLoadFaildeMarkImg(int resId) {
        this.downloadFailedMarkResId = resId;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * description:通过url这种方式来加载和显示图片
     *
     * @param url void
     */
    public void setImageUrl(String url) {
        boolean isImageChanged = false;
        // The default image is shown only when the url actually changes and a default is set, so
        // setting the same url twice keeps the current picture.
        if ((imageUrl == null || !imageUrl.equals(url)) && defaultImageResId != 0) {
            isImageChanged = true;
        }
        imageUrl = url;
        if (isImageChanged)
            mImageView.setImageResource(defaultImageResId);
    }


    /**
     * 通过url加载图片
     */
    public void loadImage() {
        cancelled = false;

        // When a default image is available, the spinner is hidden at once.
        if (defaultImageResId != 0) {
            progressBar.setVisibility(View.GONE);
        }

        // When StringUtil reports the url empty, the default image is shown and nothing is loaded.
        if (!StringUtil.isNotEmpty(imageUrl)) {
            progressBar.setVisibility(View.GONE);
            mImageView.setImageResource(defaultImageResId);
        } else {
            // Example: a url ending in /a/pic.png gives temp pic.png and fileName pic.png.jpg. The
            // cache name is that value prefixed with StringUtil.toCacheKey of the full url, so
            // urls with equal last segments do not collide as long as their keys differ.
            String temp = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
            String fileName = String.format("%s.jpg", temp);
            if (temp.indexOf(".") > 0) {
                temp.substring(temp.indexOf("."));
            }
            String imageName = String.format("%s%s", StringUtil.toCacheKey(imageUrl), fileName);
            // The cache folder is a fixed path under the external storage root.
            cachePath = String.format("%s%s%s",
                    Environment.getExternalStorageDirectory(),
                    "/TellaNia/image/", imageName);
            loadLocalImage(imageUrl, cachePath);
        }

    }

    /**
     * 请求服务器从新加载并缓存图片
     *
     * @param imageUrl
     * @param cachePath
     */
    void downloadImage(String imageUrl, String cachePath) {
        try {
            // If the task fails to start, the view falls back to the failure mark.
            downloadTask = new ImageDownloadTask(this).execute(new String[][]{{imageUrl, cachePath}});
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
            showDownloadFailedMark();
        }

    }

    /**
     * Shows a local file, such as a picked photo, through the same decode as the cache.
     */
    public void showLocalImage(String path) {
        cancelled = false;
        // The url and the cache path both become the file path, so getImageUrl and the listeners
        // see the local path.
        imageUrl = path;
        cachePath = path;
        // ImageCacheTask gets the path in both argument positions, where loadLocalImage passes the
        // cache path and then the url.
        localLoadTask = new ImageCacheTask(this, path, path).execute(new Void[]{});
    }

    public void cancelLoading() {
        // Cancels with interruption and drops both task references; the flag stays set until the
        // next load.
        cancelled = true;
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        if (localLoadTask != null) {
            localLoadTask.cancel(true);
            localLoadTask = null;
        }
    }

    private void loadLocalImage(String imageUrl, String cachePath) {
        try {
            localLoadTask = new ImageCacheTask(this, cachePath, imageUrl)
                    .execute(new Void[]{});
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
            // If the cache task cannot start, the image is downloaded straight to the same cache
            // path.
            downloadImage(imageUrl, cachePath);
        }
    }

    /**
     * 获取本地图片
     */
    Bitmap decodeBitmap(String cachePath) {
        File targetFile = new File(cachePath);
        // Returns null when no file exists. Limits apply in order: limitWidth if positive, else
        // limitSize if positive, else the larger of the view's current width and height, e.g. 720
        // for a 720x480 view. Before layout, both dimensions are 0.
        if (targetFile.exists()) {
            if (limitWidth > 0)
                return BitmapUtil.decodeBitmap(cachePath, limitWidth);
            else if (limitSize > 0) {
                return BitmapUtil.decodeByMaxSide(cachePath, limitSize);
            }
            // 获取bitmap流
            return BitmapUtil
                    .decodeByMaxSide(cachePath,
                            Math.max(getWidth(), getHeight()));
        }
        return null;
    }

    public void showBitmap(String cachePath, Bitmap bitmap) {
        // A null bitmap is ignored entirely, leaving the spinner and the current image as they
        // were.
        if (bitmap != null) {
            // Listeners are told before the image view changes.
            if (imageLoadListener != null)
                imageLoadListener.onImageLoaded(bitmap);
            if (imageLoadSuccessListener != null)
                imageLoadSuccessListener.onImageLoadSuccess(cachePath, bitmap);
            mImageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showImageResource(int resId) {
        mImageView.setImageResource(resId);
        progressBar.setVisibility(View.GONE);
    }

    public ProgressBar getLoadingProgressBar() {
        return progressBar;
    }

    /**
     * description: 显示下载失败的图片
     *
     * @Title: showDownloadFailedMark
     */
    final void showDownloadFailedMark() {
        progressBar.setVisibility(View.GONE);
        if (downloadFailedMarkResId != 0)
            mImageView.setBackgroundResource(downloadFailedMarkResId);
    }

    public interface ImageLoadListener {
        public void onImageLoaded(Bitmap bitmap);
    }

    public void clearImage() {
        mImageView.setImageBitmap(null);
    }

    /**
     * description:设置图片层ScaleType
     *
     * @param scaleType void
     * @Title: setScaleType
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

    /**
     * description:设置图片宽度模式
     *
     * @param widthMode void
     * @Title: setImageWidthMode
     */
    public void setImageWidthMode(int widthMode) {
        // Only MATCH_PARENT is handled; it gives the image view RelativeLayout params that fill
        // both directions. Other modes are ignored.
        switch (widthMode) {
            case LayoutParams.MATCH_PARENT:
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        widthMode, RelativeLayout.LayoutParams.MATCH_PARENT);

                mImageView.setLayoutParams(params);
                break;
        }

    }

    public void setLimitWidth(int limitWidth) {
        this.limitWidth = limitWidth;
    }

    public void setLimitSize(int limitSize) {
        this.limitSize = limitSize;
    }

    public void setImageMatrix(Matrix m) {
        mImageView.setImageMatrix(m);
    }


    /**
     * description:设置默认图片
     *
     * @param imgResId void
     * @Title: setDefaultImage
     */
    public void setDefaultImage(int imgResId) {
        defaultImageResId = imgResId;
    }

    public void setAdjustViewBounds(boolean autoScale) {
        mImageView.setAdjustViewBounds(autoScale);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public interface ImageLoadSuccessListener {
        public void onImageLoadSuccess(String url, Bitmap bitmap);
    }

    public void setImageLoadListener(ImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    /**
     * Sets a bitmap directly, without notifying listeners or hiding the spinner.
     */
    public void setAvactor(Bitmap b) {
        mImageView.setImageBitmap(b);
    }

    public void setImageLoadSucessListener(ImageLoadSuccessListener l) {
        this.imageLoadSuccessListener = l;
    }

}
