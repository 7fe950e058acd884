/*
 * Backs the list of activities the user created. getView inflates a row or reuses a recycled one,
 * caches its views in a ViewHolder, then binds the title, trimmed time and enrollment count. The
 * status then decides whether the certification panel or the attendee panel with avatars is shown,
 * and which buttons appear. Both buttons share one CreatedActivityClickListener, which reads the
 * row position from each button's tag and the entity from the activities field, so both tags are
 * reset on every bind.
 */
package com.tellania.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.entity.ActivityEntity;
import com.tellania.photo.AppHelper;

import java.util.List;

public class CreatedActivityListAdapter extends BaseAdapter{

    BaseActivity activity;
    List<ActivityEntity> activities;
    /**
     * One listener serves both buttons of every row and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new CreatedActivityClickListener(this);

    public CreatedActivityListAdapter(BaseActivity activity, List<ActivityEntity> activities){
        this.activity = activity;
        this.activities = activities;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView index the list directly.
        return activities == null ? 0 : activities.size();
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // One-time setup for a freshly inflated row; recycled rows take the holder from their tag.
        if (convertView == null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.my_create_activity_list_item, null);
            holder = new ViewHolder();

            holder.titleText = (TextView) convertView.findViewById(R.id.title_txt);
            holder.statusText = (TextView) convertView.findViewById(R.id.status_txt);
            holder.attendCountText = (TextView) convertView.findViewById(R.id.attend_count_txt);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_txt);
            holder.certStatusText = (TextView) convertView.findViewById(R.id.cert_status_txt);

            holder.attendDetailButton = (Button) convertView.findViewById(R.id.attend_detail_btn);
            holder.editButton = (Button) convertView.findViewById(R.id.edit_btn);
            holder.attendDetailButton.setOnClickListener(clickListener);
            holder.editButton.setOnClickListener(clickListener);

            holder.attendAvatarLayout = (LinearLayout) convertView.findViewById(R.id.attend_avatar_layout);
            holder.attendLayout = (LinearLayout) convertView.findViewById(R.id.attend_layout);
            holder.certLayout = (RelativeLayout) convertView.findViewById(R.id.cert_layout);

            // Every child of the avatar strip is cast to AsyncLoadImageView, so the strip must
            // contain only such views. Each child gets center crop and a width limit taken from
            // its layout params.
            for (int i = 0; i < holder.attendAvatarLayout.getChildCount(); i ++){
                AsyncLoadImageView child = (AsyncLoadImageView) holder.attendAvatarLayout.getChildAt(i);
                child.hideProgressBar();
                child.setScaleType(ImageView.ScaleType.CENTER_CROP);
                child.setLimitWidth(child.getLayoutParams().width);        }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ActivityEntity entity = activities.get(position);
        // Both tags are rewritten on each bind, since a recycled row would otherwise point at its
        // old position.
        holder.attendDetailButton.setTag(position);
        holder.editButton.setTag(position);
        holder.titleText.setText(entity.getTitle());
        // Cuts the last three characters off the creation time; a string shorter than three
        // characters throws.
        holder.timeText.setText(entity.getCreateTime().substring(0, entity.getCreateTime().length() - 3));
        String attendCountText;
        String nullAttend = activity.getString(R.string.not_attend);
        String attendText = activity.getString(R.string.attend_count);
        // A positive count is formatted into the attend_count string, so 3 fills that text with 3;
        // zero or a negative count shows the not-attended text.
        attendCountText = entity.getAttendCount() > 0 ? String.format(attendText, entity.getAttendCount()) : nullAttend;
        holder.attendCountText.setText(attendCountText);

        String statusText;
        // Defaults to the ended label with the detail button visible. Status 0 (certifying) and
        // status 3 (failed) show the certification panel. Statuses 1 and 2 (published), 4 and 99
        // show the attendee panel and bind its avatars, and 99 also hides the detail button.
        // Status 4, status 99 and any unlisted value keep the ended label.
        statusText = activity.getString(R.string.already_end);
        holder.attendDetailButton.setVisibility(View.VISIBLE);
        switch (entity.getStatus()){
            case 0:
                statusText = activity.getString(R.string.certing);
                holder.certLayout.setVisibility(View.VISIBLE);
                holder.attendLayout.setVisibility(View.GONE);
                holder.editButton.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                statusText = activity.getString(R.string.already_publish);
                holder.certLayout.setVisibility(View.GONE);
                holder.attendLayout.setVisibility(View.VISIBLE);
                AppHelper.bindImageViews(entity.getAttendAvatar(), holder.attendAvatarLayout);
                break;
            case 3:
                String certFailed = activity.getString(R.string.cert_failed);
                // Builds "label: message" from the failed label and the entity's failure message;
                // this is the only case that shows the edit button.
                statusText = String.format("%s: %s", certFailed, entity.getCertFaileMsg());
                holder.certLayout.setVisibility(View.VISIBLE);
                holder.attendLayout.setVisibility(View.GONE);
                holder.editButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.certLayout.setVisibility(View.GONE);
                holder.attendLayout.setVisibility(View.VISIBLE);
                holder.editButton.setVisibility(View.GONE);
                AppHelper.bindImageViews(entity.getAttendAvatar(), holder.attendAvatarLayout);
                break;
            case 99:
                holder.certLayout.setVisibility(View.GONE);
                holder.attendLayout.setVisibility(View.VISIBLE);
                holder.editButton.setVisibility(View.GONE);
                holder.attendDetailButton.setVisibility(View.GONE);
                AppHelper.bindImageViews(entity.getAttendAvatar(), holder.attendAvatarLayout);
                break;
        }
        holder.statusText.setText(statusText);
        // The same text is written to both status views, whatever the status.
        holder.certStatusText.setText(statusText);
        return convertView;
    }

    private static class ViewHolder {
        private TextView titleText;
        private TextView statusText;
        private TextView attendCountText;
        private TextView timeText;
        private LinearLayout attendLayout;
        private RelativeLayout certLayout;
        private TextView certStatusText;
        private Button attendDetailButton;
        private Button editButton;
        private LinearLayout attendAvatarLayout;
    }
}
