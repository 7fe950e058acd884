/*
 * Lays out users two to a row, so each list row holds a left cell and a right cell, and row n
 * shows users 2n and 2n+1. Each cell's layout stores that user's flat index as its tag, and the
 * shared ModelClickListener uses it to find the user. With an odd user count, the last row's right
 * cell is left invisible.
 */
package com.tellania.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.tellania.R;
import com.tellania.customview.ModelItemView;
import com.tellania.entity.UserEntity;

import java.util.List;

public class UserListAdapter extends BaseAdapter{
    /**
     * Cells per row; getCount and getView both depend on it.
     */
    private final int columnCount = 2;
    List<UserEntity> users;
    Context context;
    private View.OnClickListener clickListener = new ModelClickListener(this);

    public UserListAdapter(Context context, List<UserEntity> biz){
        this.context = context;
        this.users = biz;
    }

    @Override
    public int getCount() {
        // Rounds up, so 5 users give 5/2 = 2 plus 1, which is 3 rows; 4 users give 2 rows and an
        // empty list gives 0.
        return users.size() % columnCount == 0 ? users.size() / columnCount
                : (users.size() / columnCount) + 1;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.model_list_item, null);
            holder = new ViewHolder();

            holder.leftItem = (ModelItemView) convertView.findViewById(R.id.left_item);
            holder.leftLayout = (FrameLayout) convertView.findViewById(R.id.left_layout);
            holder.leftLayout.setOnClickListener(clickListener);
            holder.rightItem = (ModelItemView) convertView.findViewById(R.id.right_item);
            holder.rightLayout = (FrameLayout) convertView.findViewById(R.id.right_layout);
            holder.rightLayout.setOnClickListener(clickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        UserEntity model;
        // Row 2 starts at index 4; with 5 users, index 5 is past the end, so only the left cell is
        // filled.
        int firstIndex = position * columnCount;

        model = users.get(firstIndex);
        // Visibility and tag are reset on each bind because the row may be recycled.
        holder.leftLayout.setVisibility(View.VISIBLE);
        holder.leftLayout.setTag(firstIndex);
        holder.leftItem.bindUser(model);

        int secondIndex = firstIndex + 1;
        if (secondIndex < users.size()){
            model = users.get(secondIndex);
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setTag(secondIndex);
            holder.rightItem.bindUser(model);
        } else {
            // INVISIBLE keeps the right cell's space in the row.
            holder.rightLayout.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        private FrameLayout leftLayout;
        private ModelItemView leftItem;
        private FrameLayout rightLayout;
        private ModelItemView rightItem;
    }
}
