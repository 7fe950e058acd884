/*
 * Caches a list row's child views and fills its image slots with local thumbnails. get reuses the
 * holder found on a recycled row, getView finds each child once, and setImageUrl serves a
 * thumbnail from a shared LruCache or starts a ThumbnailTask. An ImageView's tag names the path it
 * currently wants; the task compares it before decoding and again before showing, and
 * setImageResource2 clears it to drop a pending result.
 */
package com.tellania.gallery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.ralrodex.frameworks.util.BitmapUtil;

/**
 * Holds one list row's views, kept as the row view's tag so recycled rows skip the lookups.
 */
public class ViewHolder {
    /**
     * Thumbnails decoded from local files, by path; sized by bitmap bytes, an eighth of the heap.
     */
    private static final LruCache<String, Bitmap> thumbnailCache = new ThumbnailCache(
            (int) (Runtime.getRuntime().maxMemory() / 8));

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private final Context context;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.context = context;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder as the row's tag is what lets get recover it when the list hands this
        // row back as convertView.
        this.convertView.setTag(this);
    }

    /**
     * Reuses the holder of a recycled row, or inflates a new row; position is not needed here.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // A miss stores whatever findViewById returned, so an id absent from the layout gives null
        // and is looked up again on every call.
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public ViewHolder setText2(int id, String text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageResource2(int id, int resId) {
        ImageView view = getView(id);
        // The view no longer waits for a thumbnail.
        view.setTag(null);
        view.setImageResource(resId);
        return this;
    }

    /**
     * Shows a down-sampled local image, decoded off the UI thread. The path is kept as the view's
     * tag, so a recycled view only takes the bitmap of the path it was last given.
     */
    public ViewHolder setImageUrl(int id, String localPath) {
        ImageView view = getView(id);
        // Set first, even to null, so an older task still loading into this view sees another tag
        // and drops its bitmap; with a null path the view keeps its current image.
        view.setTag(localPath);
        Bitmap cached = localPath == null ? null : thumbnailCache.get(localPath);
        if (cached != null) {
            view.setImageBitmap(cached);
        } else if (localPath != null) {
            // About a third of the screen width, one grid column.
            int width = context.getResources().getDisplayMetrics().widthPixels / 3;
            // For example, a 1080 px wide screen asks for 360 px, and BitmapUtil.decodeBitmap
            // samples a wider photo by powers of two to between 360 and 719 px.
            new ThumbnailTask(view, localPath, width).execute();
        }
        return this;
    }

    private static class ThumbnailCache extends LruCache<String, Bitmap> {
        ThumbnailCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Bytes count against the byte budget of an eighth of the heap (8 MB on a 64 MB heap);
            // a 360 x 480 ARGB_8888 thumbnail counts 1440 x 480 = 691200.
            return value.getRowBytes() * value.getHeight();
        }
    }

    private static class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView view;
        private final String path;
        private final int width;

        ThumbnailTask(ImageView view, String path, int width) {
            this.view = view;
            this.path = path;
            this.width = width;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Skips the decode when the view has moved on to another path meanwhile.
            if (!path.equals(view.getTag())) {
                return null;
            }
            // Looked up again because another task for the same path may have filled the cache
            // since setImageUrl missed; LruCache is synchronized, so this background thread and
            // the UI thread can share it.
            Bitmap bitmap = thumbnailCache.get(path);
            if (bitmap == null) {
                bitmap = BitmapUtil.decodeBitmap(path, width);
                if (bitmap != null) {
                    thumbnailCache.put(path, bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Checked again on the UI thread, because the row may have been rebound to another
            // path while decoding.
            if (bitmap != null && path.equals(view.getTag())) {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
