/*
 * Shows one local image file as a page. The path travels in the fragment arguments and is read
 * back in onCreate, and onCreateView inflates the layout and finds the ImageView.
 * onActivityCreated then starts a LoadBitmapTask given this fragment, so path and imageView are
 * both set before that task runs.
 */
package com.tellania.gallery.imageloader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellania.R;
import com.tellania.chat.view.photoview.PhotoViewAttacher;

/**
 * One page of the local photo preview; LoadBitmapTask decodes the file and attaches zooming.
 */
public class ImageLocalFragment extends Fragment
{
    String path;
    ImageView imageView;
    /**
     * Set by LoadBitmapTask once the bitmap is shown.
     */
    PhotoViewAttacher attacher;

    /**
     * The path is kept in the fragment arguments, which the framework restores when it recreates
     * the fragment.
     */
    public static ImageLocalFragment newInstance(String path)
    {
        final ImageLocalFragment f = new ImageLocalFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Null when the fragment was made without arguments, e.g. by the plain constructor instead
        // of newInstance.
        path = getArguments() != null ? getArguments().getString("path") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.preview_image, container, false);
        imageView = (ImageView) v.findViewById(R.id.image);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The image view exists here because onCreateView has already run.
        new LoadBitmapTask(this).execute();
    }
}
