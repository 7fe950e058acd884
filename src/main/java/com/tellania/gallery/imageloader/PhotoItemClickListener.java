/*
 * Toggles one grid cell's path in the shared selection list and keeps the cell's icon, its tint
 * and the picker's count label in step. Removing a path is never refused; adding is refused with a
 * toast once the list holds maxCount paths. The label is reached through
 * PhotoSelectActivity.instance, so that activity has to be alive when a cell is tapped.
 */
package com.tellania.gallery.imageloader;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.application.MMApplication;

class PhotoItemClickListener implements View.OnClickListener
{
    private final PhotoGridAdapter adapter;
    private final ImageView s;
    private final ImageView b;
    private final String path;

    PhotoItemClickListener(PhotoGridAdapter photoGridAdapter, String path, ImageView s, ImageView b)
    {
        super();
        this.adapter = photoGridAdapter;
        this.path = path;
        this.b = b;
        this.s = s;
    }

    @Override
    public void onClick(View v)
    {

        if (adapter.chosenPaths.contains(path))
        { // 如果路径已被选中
            adapter.chosenPaths.remove(path);
            s.setImageResource(R.drawable.picture_unselected);
            b.setColorFilter(null);
            // With nothing left, the label drops the number and turns gray, matching the empty
            // case in onResume.
            if (adapter.chosenPaths.size() == 0)
            {
                PhotoSelectActivity.instance.getTotalCountView().setText(
                        PhotoSelectActivity.instance.getString(R.string.d_chooosed));
                PhotoSelectActivity.instance.getTotalCountView().setTextColor(Color.GRAY);
            } else
            {
                // The label shows the base string and the count in parentheses, e.g. with 3 paths
                // left it ends in (3).
                PhotoSelectActivity.instance.getTotalCountView().setText(
                        String.format("%s(%d)", PhotoSelectActivity.instance.getString(R.string.d_chooosed),
                                adapter.chosenPaths.size()));
            }
        } else
        {
            // With maxCount 1 and one path chosen, tapping another cell only shows the toast; the
            // earlier choice has to be removed first.
            if (adapter.chosenPaths.size() == adapter.maxCount)
            {// 如果选择的数量已经达到了能选取的个数
                // The message format receives maxCount so it can state the limit.
                Toast.makeText(adapter.mContext,
                        String.format(MMApplication.getInstance().getString(R.string.d_more_photo), adapter.maxCount),
                        Toast.LENGTH_SHORT).show();
            } else
            {
                adapter.chosenPaths.add(path);
                // Turns the label white on the first selection, undoing the gray set while the
                // list was empty.
                PhotoSelectActivity.instance.getTotalCountView().setTextColor(Color.WHITE);
                s.setImageResource(R.drawable.pictures_selected);
                b.setColorFilter(Color.parseColor("#77000000"));
                PhotoSelectActivity.instance.getTotalCountView().setText(
                        String.format("%s(%d)", PhotoSelectActivity.instance.getString(R.string.d_chooosed),
                                adapter.chosenPaths.size()));
            }
        }
    }
}
