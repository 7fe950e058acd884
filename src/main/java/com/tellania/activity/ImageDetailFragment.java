/*
 * Displays one image of a picture pager and makes it zoomable once it has loaded. The fragment
 * arguments carry the URL, the position and the isSelf flag. onCreateView points the load view at
 * the watermarked URL. onActivityCreated shows any cached bitmap, sets the width limit and starts
 * loading, and onImageLoaded records the cache path and attaches zooming. Until the image loads, a
 * tap finishes the activity unless isSelf is set.
 */
package com.tellania.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellania.R;
import com.tellania.activity.adapter.ImageCache;
import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.chat.view.photoview.PhotoViewAttacher;
import com.tellania.config.AppConfig;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.photo.AppHelper;

/**
 * Shows a single image of the {@link PictureViewActivity} pager.
 */
@SuppressLint("NewApi")
public class ImageDetailFragment extends Fragment implements View.OnClickListener, AsyncLoadImageView.ImageLoadListener {
    private int position;

    private String imageUrl;

    private AsyncLoadImageView imageLoadView;

    private ImageView imageView;

    private PhotoViewAttacher photoViewAttacher;
    
    boolean isSelf;

    /**
     * Factory method to generate a new instance of the fragment.
     *
     * @param imageUrl The image url to load
     * @param isSelf Whether a click on the image is ignored
     * @param position The position of the image in the pager
     * @return A new instance of ImageDetailFragment with these arguments
     */
    public static ImageDetailFragment newInstance(String imageUrl, boolean isSelf, int position) {
        // The values go into the fragment arguments so that onCreate reads them back, also when
        // the system recreates the fragment.
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putBoolean("isSelf", isSelf);
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment falls back to no URL, isSelf false and position 0.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
        isSelf = getArguments() != null ? getArguments().getBoolean("isSelf") : false;
        position = getArguments() != null ? getArguments().getInt("position") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_fragment, container, false);
        imageLoadView = (AsyncLoadImageView) v.findViewById(R.id.load_image);
        imageView = imageLoadView.getImageView();
        // The load uses the form returned by AppHelper.addWatermarkUrl, not the raw argument.
        imageLoadView.setImageUrl(AppHelper.addWatermarkUrl(imageUrl));
        imageLoadView.setImageLoadListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // A bitmap that the ModelHomeActivity photo adapter already caches under the raw URL is
        // shown at once, before loadImage runs.
        if(ModelHomeActivity.instance != null && ModelHomeActivity.instance.getPhotoAdapter() != null) {
            ImageCache cache = ModelHomeActivity.instance.getPhotoAdapter();
            if (cache.getBitmapCache().get(imageUrl) != null) {
                imageLoadView.getImageView().setImageBitmap(cache.getBitmapCache().get(imageUrl));
            }
        }
        
        // MainActivity sets the screen size from the display metrics. The limit is the screen width
        // in portrait and the screen height in landscape.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageLoadView.setLimitWidth(AppConfig.screenWidth);
        } else {
            imageLoadView.setLimitWidth(AppConfig.screenHeight);
        }
        imageLoadView.loadImage();
        if(isSelf) {
            imageLoadView.setOnClickListener(null);
        } else {
            imageLoadView.setOnClickListener(this);
        }
        if(PictureViewActivity.instance != null) {
            // Each fragment replaces the save button's listener with its own, so the button acts
            // for the fragment whose onActivityCreated ran last.
            PictureViewActivity.instance.getSaveButton().setOnClickListener(new ImageSaveListener(this));
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        // The cache path is stored under the position as a string, so position 3 uses key "3". An
        // entry already present for that position is kept.
        if (PictureViewActivity.instance != null && !PictureViewActivity.instance.getExtras().containsKey(String.valueOf(position))) {
            PictureViewActivity.instance.getExtras().put(String.valueOf(position), imageLoadView.getCachePath());
        }
        // The finish-on-click listener is removed once the image shows, so taps then reach the
        // PhotoViewAttacher tap listener.
        imageLoadView.setOnClickListener(null);
        photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.update();
        photoViewAttacher.setOnViewTapListener(new PhotoTapListener2(this));
    }

    @Override
    public void onClick(View v) {
        // Reached only before the image has loaded and only when isSelf is false.
        getActivity().finish();
    }
}
