/*
 * Shows one model card image, loading it from the URL passed to newInstance. The URL travels in
 * the argument bundle, is read in onCreate, and in onActivityCreated is handed with a watermark
 * added by AppHelper to an AsyncLoadImageView. Until the bitmap arrives, a click listener is
 * attached to the view. Once the image loads, that listener is removed and a PhotoViewAttacher
 * takes over touch and tap handling on the inner ImageView.
 */
package com.tellania.activity.annouce;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellania.R;
import com.tellania.chat.view.photoview.PhotoViewAttacher;
import com.tellania.config.AppConfig;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.photo.AppHelper;

public class ModelCardImageFragment extends Fragment implements AsyncLoadImageView.ImageLoadListener {
	
	private String imageUrl;
	private ImageView imageView;
	private AsyncLoadImageView loadingImageView;
	private PhotoViewAttacher photoViewAttacher;

    public static ModelCardImageFragment newInstance(String imageUrl) {
        final ModelCardImageFragment f = new ModelCardImageFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so the URL survives the system recreating the fragment.
        args.putString("url", imageUrl);
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was created without arguments.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.image_fragment, container, false);
    	loadingImageView = ((AsyncLoadImageView)v.findViewById(R.id.load_image));
    	imageView = loadingImageView.getImageView();
    	loadingImageView.setImageLoadListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingImageView.setImageUrl(AppHelper.addWatermarkUrl(imageUrl));
        // The load width limit is set to the screen height.
        loadingImageView.setLimitWidth(AppConfig.screenHeight);
        loadingImageView.loadImage();
        loadingImageView.setOnClickListener(new ModelCardClickListener(this));
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {//图片加载完成后 绑定手势
    	// Removing the click listener leaves taps to the attacher's photo tap listener.
    	loadingImageView.setOnClickListener(null);
    	photoViewAttacher = new PhotoViewAttacher(imageView);
    	photoViewAttacher.update();
    	photoViewAttacher.setOnPhotoTapListener(new PhotoTapListener(this));
    }
    
}
