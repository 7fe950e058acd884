/*
 * Grid adapter for the photo picker. Each cell shows one image path and gets a click listener that
 * toggles that path in a selection list. That list is shared with PhotoSelectActivity, and
 * selections are capped at maxCount.
 */
package com.tellania.gallery.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.tellania.R;
import com.tellania.gallery.utils.BaseListAdapter;
import com.tellania.gallery.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseListAdapter<String> {
    /**
     * The same list object as PhotoSelectActivity.chosenPaths, so changes made here, in the picker
     * or in the preview are seen by all of them.
     */
    ArrayList<String> chosenPaths;
    int maxCount;

    public PhotoGridAdapter(Context context, List<String> paths, int layout, ArrayList<String> chosenPaths, int maxCount) {
        super(context, paths, layout);
        this.chosenPaths = chosenPaths;
        this.maxCount = maxCount;
    }

    @Override
    public void convert(ViewHolder helper, String path) {
        helper.setImageResource2(R.id.id_item_image, R.drawable.loading);// 给所有的imageView添加默认背景
        helper.setImageResource2(R.id.id_item_select, R.drawable.picture_unselected);// 给所有的选择按钮添加默认背景
        helper.setImageUrl(R.id.id_item_image, path);// 添加下载图片的异步任务
        final ImageView b = (ImageView) helper.getView(R.id.id_item_image);// 获取Item的图片对象
        final ImageView s = (ImageView) helper.getView(R.id.id_item_select);// 获取Item的选择按钮对象

        // Cells are recycled, so the tint and icons are reset first; otherwise a reused cell would
        // keep the previous path's selected look.
        b.setColorFilter(null);
        // A new listener on each bind captures this cell's path and its two views.
        b.setOnClickListener(new PhotoItemClickListener(this, path, s, b));

        // A path chosen earlier, for example in the preview, is drawn selected again when its cell
        // is bound.
        if (chosenPaths.contains(path)) {
            s.setImageResource(R.drawable.pictures_selected);
            b.setColorFilter(Color.parseColor("#77000000"));
        }
    }
}
