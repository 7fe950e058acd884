/*
 * Backs a list of activities the user has joined. getView inflates a row or reuses a recycled one,
 * caches its child views in a ViewHolder, then fills in the title, the price with its unit, the
 * trimmed creation time, the status text and the publisher avatar. A single TalkClickListener is
 * attached to every row's talk button. That listener finds the entity through the row position
 * stored in the button's tag, so the tag must be rewritten on every bind.
 */
package com.tellania.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.entity.ActivityEntity;
import com.tellania.photo.AppHelper;

import java.util.List;

public class ActivityListAdapter extends BaseAdapter{

    /**
     * Package-private so TalkClickListener can reach the host activity and the list.
     */
    BaseActivity activity;
    List<ActivityEntity> activities;
    /**
     * Created once per adapter and shared by all rows; it resolves the clicked row from the view
     * tag rather than holding an entity.
     */
    private View.OnClickListener talkClickListener = new TalkClickListener(this);

    public ActivityListAdapter(BaseActivity activity, List<ActivityEntity> activities){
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
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Setup that is the same for every row runs only when a new row is inflated; a recycled
        // row reuses the holder kept in its tag.
        if (convertView == null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.my_attend_activity_list_item, null);
            holder = new ViewHolder();

            holder.titleText = (TextView) convertView.findViewById(R.id.title_txt);
            holder.statusText = (TextView) convertView.findViewById(R.id.status_txt);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_txt);
            holder.priceText = (TextView) convertView.findViewById(R.id.price_txt);
            holder.talkButton = (Button) convertView.findViewById(R.id.talk_btn);
            holder.talkButton.setOnClickListener(talkClickListener);

            holder.logoView = (AsyncLoadImageView) convertView.findViewById(R.id.logo_img);
            holder.logoView.setDefaultImage(R.drawable.biz_default_avatar);
            holder.logoView.hideProgressBar();
            holder.logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The width limit is read from the layout params, which hold the declared layout width
            // rather than a measured one.
            holder.logoView.setLimitWidth(holder.logoView.getLayoutParams().width);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ActivityEntity entity = activities.get(position);
        // Rewritten on every bind because a recycled row still carries its previous position;
        // TalkClickListener parses it back to an int.
        holder.talkButton.setTag(position);
        holder.titleText.setText(entity.getTitle());
        String priceUnit;
        String dayText = activity.getString(R.string.day_price_unit);
        // Price unit 1 selects the hourly label; every other value, including 0, falls back to the
        // daily label.
        priceUnit = entity.getPriceUnit() == 1 ? activity.getString(R.string.hour_price_unit) : dayText;
        holder.priceText.setText(String.format("%s%s", entity.getPrice(), priceUnit));
        // Drops the last three characters of the creation time; a string shorter than three
        // characters throws.
        holder.timeText.setText(entity.getCreateTime().substring(0, entity.getCreateTime().length() - 3));

        int statusResId;
        // Defaults to the ended label with the talk button hidden. Status 6 switches to the
        // waiting label, and status 7 switches to the invited label and shows the button. Hiding
        // the button first stops a recycled row from keeping a button left over from status 7.
        statusResId = R.string.already_end;
        holder.talkButton.setVisibility(View.GONE);
        switch (entity.getStatus()){
            case 6:
                statusResId = R.string.wait_invited;
                break;
            case 7:
                statusResId = R.string.already_invited;
                holder.talkButton.setVisibility(View.VISIBLE);
                break;
        }
        holder.statusText.setText(statusResId);

        // The thumbnail URL is sized from the avatar's layout params so the request matches the
        // view; getPublisher must return non-null.
        String userAvatarUrl = AppHelper.buildThumbnailUrl(entity.getPublisher().getAvatar(),
                holder.logoView.getLayoutParams().width, holder.logoView.getLayoutParams().height);
        holder.logoView.setImageUrl(userAvatarUrl);
        holder.logoView.loadImage();

        return convertView;
    }

    private static class ViewHolder {
        private TextView titleText;
        private TextView statusText;
        private TextView timeText;
        private TextView priceText;
        private Button talkButton;
        private AsyncLoadImageView logoView;
    }
}
