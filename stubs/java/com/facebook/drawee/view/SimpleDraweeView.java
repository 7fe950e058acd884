// Stand-in for the image library's view: an ImageView that shows its placeholder and loads http(s)
// images off the UI thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SimpleDraweeView extends ImageView {
    private static final String TAG = "SimpleDraweeView";
    /**
     * Images are fetched with no memory or disk cache, so each setImageURI call downloads again;
     * the real view serves repeats from its pipeline's caches.
     */
    private static final ExecutorService loader = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "drawee-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GenericDraweeHierarchy hierarchy;
    // counts setImageURI calls; a load applies only while it is the newest one
    private int request;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
        setImageDrawable(hierarchy.getPlaceholder());
    }

    @Override
    public void setImageURI(final Uri uri) {
        final int current = ++request;
        String scheme = uri == null ? null : uri.getScheme();
        // Only http and https are fetched here; other schemes go to ImageView, which decodes them
        // on the calling thread, whereas the real view loads every scheme off the UI thread.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            super.setImageURI(uri);
            return;
        }
        setImageDrawable(hierarchy == null ? null : hierarchy.getPlaceholder());
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(uri.toString());
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == request) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "load " + url + ": HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "load " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
