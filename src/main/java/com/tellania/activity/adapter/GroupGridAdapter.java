/*
 * Shows group members in a grid, each cell holding an avatar and the member's name. The avatar is
 * loaded from a thumbnail URL sized to the view. A user whose uid is "-1" is drawn as an add cell
 * with a fixed icon and no name. Child views are cached in a ViewHolder stored on each cell.
 */
package com.tellania.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import java.util.List;

public class GroupGridAdapter extends BaseAdapter{

    private Context context;
    private List<UserEntity> users;

    public GroupGridAdapter(Context context, List<UserEntity> users){
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return users == null ? 0 : users.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.group_grid_item, null);
            holder = new ViewHolder();

            holder.avatar = (AsyncLoadImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_txt);
            holder.avatar.hideProgressBar();
            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The width limit is taken from the declared layout width in the layout params.
            holder.avatar.setLimitWidth(holder.avatar.getLayoutParams().width);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserEntity user = users.get(position);
        // uid must be non-null; "-1" marks the add cell, and every other uid is drawn as a member.
        if(!user.getUid().equals("-1")){
            holder.avatar.setDefaultImage(R.drawable.model_default_avatar);
            // The URL is replaced only when the freshly built thumbnail URL differs from the one
            // the view already holds; loadImage is called in both cases.
            if (holder.avatar.getImageUrl() == null || !holder.avatar.getImageUrl().equals(
                    AppHelper.buildThumbnailUrl(user.getAvatar(),
                            holder.avatar.getLayoutParams().width, holder.avatar.getLayoutParams().height))){
                holder.avatar.setImageUrl(AppHelper.buildThumbnailUrl(user.getAvatar(),
                        holder.avatar.getLayoutParams().width, holder.avatar.getLayoutParams().height));
            }
            holder.avatar.loadImage();
            holder.nameText.setText(user.getName());
        } else {
            holder.avatar.showImageResource(R.drawable.group_add);
            // Clears the name so a recycled member cell shows no old name.
            holder.nameText.setText(null);
        }

        return convertView;
    }

    private static class ViewHolder {
        private AsyncLoadImageView avatar;
        private TextView nameText;
    }
}
