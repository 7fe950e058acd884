/*
 * Popup listing album folders. initView finds the ListView in the inflated layout and attaches a
 * DirAdapter over the ImageItem list held by the base class (mContext and mDataList come from
 * there). initListener then routes row taps through DirItemClickListener to the
 * OnDirSelectedListener set by the owning screen.
 */
package com.tellania.gallery.imageloader;

import android.view.View;
import android.widget.ListView;

import com.tellania.R;
import com.tellania.gallery.model.ImageItem;
import com.tellania.gallery.utils.BasePopupWindow;

import java.util.List;

public class DirPopupWindow extends BasePopupWindow<ImageItem> {
    private ListView dirListView;

    public DirPopupWindow(int width, int height, List<ImageItem> dirs, View convertView) {
        super(convertView, width, height, true, dirs);
    }

    public interface OnDirSelectedListener {
        void onDirSelected(ImageItem dir);
    }

    /**
     * Package-private so DirItemClickListener can read it; null until setOnDirSelectedListener is
     * called.
     */
    OnDirSelectedListener listener;

    @Override
    public void initData() {}

    @Override
    public void initView() {
        dirListView = (ListView) findViewById(R.id.id_list_dir);
        dirListView.setAdapter(new DirAdapter(this, mContext, mDataList, R.layout.list_dir_item));
    }

    public void setOnDirSelectedListener(OnDirSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void initListener() {
        // Relies on initView having run first, since dirListView is assigned there.
        dirListView.setOnItemClickListener(new DirItemClickListener(this));
    }

    @Override
    protected void setExtraData(Object... params) {}
}
