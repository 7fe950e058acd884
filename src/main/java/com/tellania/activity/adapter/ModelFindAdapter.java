/*
 * Lists users as a grid of three avatars per row, after an optional banner row and an optional
 * type filter row, with a single empty-hint row when there are no users. getCount and getView
 * derive the kind of each row from whether bannerList and typeList are non-empty. getView toggles
 * the banner, type, user and empty sections of one shared user_iavator_tem layout to match. Each
 * avatar's tag holds its index into userList, which UserClickListener reads to open
 * ModelHomeActivity for that user. A Handler drives banner auto-scrolling every five seconds and
 * is started and stopped from the pager's scroll-state callbacks.
 */
package com.tellania.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tellania.R;
import com.tellania.activity.FindFragment;
import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.config.AppConfig;
import com.tellania.customview.BannerView;
import com.tellania.customview.TypeFindView;
import com.tellania.entity.BannerEntity;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class ModelFindAdapter extends BaseAdapter implements ViewPager.OnPageChangeListener {
    private List<UserEntity> userList;
    private Context context;
    private LinearLayout.LayoutParams indicatorParams;
    private ViewPager bannerPager;
    private LinearLayout statusLayout;
    private List<BannerEntity> bannerList;
    private Handler handler;
    private AutoScrollTask autoScrollTask;
    /**
     * Index of the banner page last shown. autoScroll advances from it, and onPageSelected keeps
     * it in step with manual swipes.
     */
    private int currentBannerIndex;
    /**
     * Set by setBannerList and cleared once the banner row has passed it to BannerView, so
     * BannerView is told of a new list only once.
     */
    private boolean bannerChanged;
    private List<CommonTypeEntity> typeList;
    private String emptyHint;
    /**
     * Starts out holding only the default entry that setTypeList prepends. It is handed to
     * TypeFindView together with typeList and returned by getSelectedTypeList.
     */
    private List<CommonTypeEntity> selectedTypeList;

    public ModelFindAdapter(List<UserEntity> userList, Context context) {
        this.userList = userList;
        this.context = context;
        handler = new Handler();
        autoScrollTask = new AutoScrollTask();
        indicatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin =(int) context.getResources().getDimension(R.dimen.banner_status_img_margin);
        indicatorParams.setMargins(margin, margin, margin, margin);
    }

    @Override
    public int getCount() {
        // Example: with banners and types present and 7 users, this gives 1 + 1 + ceil(7 / 3) = 3,
        // so 5 rows. With no users, the user rows collapse to one empty-hint row.
        int count = 0;
        if (bannerList != null && bannerList.size() > 0)
            // 有图片轮播
            count += 1;
        if (typeList != null && typeList.size() > 0)
            count += 1;
        // 是否为空
        if (userList.isEmpty())
            count += 1;
        else
            count += userList.size() % 3 == 0 ? userList.size() / 3 : (userList.size() / 3 + 1);
        return count;
    }

    public void setBannerList (List<BannerEntity> bannerList) {
        // Marks the list as new, so the banner row passes true to BannerView on its next bind.
        bannerChanged = true;
        this.bannerList = bannerList;
        notifyDataSetChanged();
    }

    public void setTypeList(List<CommonTypeEntity> typeList) {
        // A blank entity is inserted at index 0 of the caller's list, which is modified in place,
        // and it becomes the only initially selected type. Calling again with the same list
        // inserts another blank entry.
        CommonTypeEntity defaultItem = new CommonTypeEntity();
        typeList.add(0, defaultItem);
        selectedTypeList = new ArrayList<>();
        this.typeList = typeList;
        selectedTypeList.add(this.typeList.get(0));
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    public List<CommonTypeEntity> getSelectedTypeList() {
        return  selectedTypeList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setEmptyHint(String emptyHint) {
        this.emptyHint = emptyHint;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Click listeners are attached only when the row is inflated. The clicked user is found
        // later through the view's tag, so recycled rows need no new listener.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.user_iavator_tem, null);
            holder = new ViewHolder();
            holder.bannerView = (BannerView)convertView.findViewById(R.id.banner);
            holder.typeView = (TypeFindView)convertView.findViewById(R.id.typeView);
            holder.leftImage = (SimpleDraweeView) convertView.findViewById(R.id.left);
            holder.centerImage = (SimpleDraweeView) convertView.findViewById(R.id.center);
            holder.rightImage = (SimpleDraweeView) convertView.findViewById(R.id.right);
            holder.userView = convertView.findViewById(R.id.user);
            holder.leftImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.centerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.rightImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.leftImage.setOnClickListener(new UserClickListener());
            holder.centerImage.setOnClickListener(new UserClickListener());
            holder.rightImage.setOnClickListener(new UserClickListener());
            holder.emptyView = (TextView) convertView.findViewById(R.id.no_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row 0 is the banner whenever banners exist. Each branch below sets the visibility of all
        // four sections, because a recycled view may have shown any of them.
        if (position == 0 && bannerList != null && bannerList.size() > 0){
            holder.bannerView.setVisibility(View.VISIBLE);
            holder.bannerView.setBannerList(bannerList, bannerChanged);
            // Cleared right after the hand-off, so later binds pass false until setBannerList is
            // called again.
            bannerChanged = false;
            holder.typeView.setVisibility(View.GONE);
            holder.userView.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.GONE);
        } else if (typeList != null && typeList.size() > 0 && ((bannerList == null || bannerList.isEmpty())  && position == 0
                || (bannerList != null && bannerList.size() > 0 && position == 1))) {
            // The type row is at position 0 when there are no banners and at position 1 when there
            // are.
            holder.bannerView.setVisibility(View.GONE);
            holder.typeView.setVisibility(View.VISIBLE);
            holder.userView.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.GONE);
            holder.typeView.setList(typeList, selectedTypeList);
        } else if (userList.isEmpty()) {
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.userView.setVisibility(View.GONE);
            holder.bannerView.setVisibility(View.GONE);
            holder.typeView.setVisibility(View.GONE);
            // When emptyHint is empty, the text is not set. Otherwise the hint is followed by a
            // suffix that depends on whether FindFragment reports the model tab.
            if (!TextUtils.isEmpty(emptyHint))
                if (FindFragment.getInstance().isModelTab())
                    holder.emptyView.setText(String.format("%s%s", emptyHint, context.getString(R.string.not_model_list)));
                else
                    holder.emptyView.setText(String.format("%s%s", emptyHint, context.getString(R.string.not_camera_list)));
        } else {
            holder.emptyView.setVisibility(View.GONE);
            holder.bannerView.setVisibility(View.GONE);
            holder.typeView.setVisibility(View.GONE);
            holder.userView.setVisibility(View.VISIBLE);
            // Turns the list position into the index of the row's first user by removing the
            // header rows and multiplying by three. Example: with both headers, row 4 becomes 4 -
            // 2 = 2, then 6, so users 6, 7 and 8 fill the row.
            if (bannerList != null && bannerList.size() > 0)
                position = position - 1;
            if (typeList != null && typeList.size() > 0)
                position = position - 1;
            position = position * 3;
            UserEntity user = userList.get(position);
            String photo = user.getAvatar();
            // All three thumbnails request a width of a third of the screen and the left image's
            // layout height.
            String url = AppHelper.buildThumbnailUrl(photo,
                    AppConfig.screenWidth / 3, holder.leftImage.getLayoutParams().height);
            Uri uri = Uri.parse(url);
            holder.leftImage.setImageURI(uri);
            // The tag is the index into userList that UserClickListener reads.
            holder.leftImage.setTag(position);

            // Example: with 7 users, the row starting at index 6 shows only the left image. The
            // other two slots are made INVISIBLE, which keeps their space in the layout.
            if (position + 1 < userList.size()) {
                user = userList.get(position + 1);
                photo = user.getAvatar();
                url = AppHelper.buildThumbnailUrl(photo,
                        AppConfig.screenWidth / 3, holder.leftImage.getLayoutParams().height);
                uri = Uri.parse(url);
                holder.centerImage.setImageURI(uri);
                holder.centerImage.setTag(position + 1);
                holder.centerImage.setVisibility(View.VISIBLE);
            } else
                holder.centerImage.setVisibility(View.INVISIBLE);
            if (position + 2 < userList.size()) {
                user = userList.get(position + 2);
                photo = user.getAvatar();
                url = AppHelper.buildThumbnailUrl(photo,
                        AppConfig.screenWidth / 3, holder.leftImage.getLayoutParams().height);
                uri = Uri.parse(url);
                holder.rightImage.setImageURI(uri);
                holder.rightImage.setTag(position + 2);
                holder.rightImage.setVisibility(View.VISIBLE);
            } else {
                holder.rightImage.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Moves one banner forward, wrapping at the end, and re-posts itself. It keeps running every
     * five seconds until it is removed from the handler.
     */
    private void autoScroll() {
        scrollToBanner(currentBannerIndex + 1);
        handler.postDelayed(autoScrollTask, 5000);
    }

    private void scrollToBanner(int bannerIndex){
        // Example with 3 banners: index 3 wraps to 0 and -1 wraps to 2.
        if (bannerIndex >= bannerList.size())
            bannerIndex = 0;
        else if (bannerIndex < 0)
            bannerIndex = bannerList.size() - 1;
        currentBannerIndex = bannerIndex;
        bannerPager.setCurrentItem(bannerIndex, true);
    }


    /**
     * Assumes every child of statusLayout is an ImageView; the child at index gets the selected
     * icon and the others the plain one.
     */
    private void updateIndicators(int index) {
        for (int idx = 0; idx < statusLayout.getChildCount(); idx++){
            ImageView img = (ImageView)statusLayout.getChildAt(idx);
            img.setImageResource(idx == index ? R.drawable.icon_status_sel : R.drawable.icon_status);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Touch scrolling cancels the pending auto-scroll, and returning to idle schedules the
        // next one five seconds later, so the timer restarts after each scroll.
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                // 开始滚动
                handler.removeCallbacks(autoScrollTask);
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                // 停止滚动
                handler.postDelayed(autoScrollTask, 5000);
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                // 正在飞滚
                handler.removeCallbacks(autoScrollTask);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentBannerIndex in step with manual swipes, so the next auto-scroll continues
        // from the page the user chose.
        currentBannerIndex = position;
        updateIndicators(position);
    }

    static private class ViewHolder {
        public SimpleDraweeView leftImage;
        public SimpleDraweeView centerImage;
        public SimpleDraweeView rightImage;
        public TextView emptyView;
        public BannerView bannerView;
        public TypeFindView typeView;
        public View userView;
    }

    private class UserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A null tag means the image was never bound to a user, so the click does nothing.
            Object obj = v.getTag();
            if (obj != null) {
                // The tag is read again and parsed from its string form, giving the userList index
                // stored in getView.
                int position = Integer.parseInt(v.getTag().toString());
                Intent i = new Intent(context, ModelHomeActivity.class);
                i.putExtra("userIDKey", userList.get(position).getUid());
                i.putExtra("userTypeKey", userList.get(position).getUserType());
                context.startActivity(i);
            }

        }
    }

    /**
     * The same instance is posted and removed every time, so removeCallbacks cancels whichever
     * scroll is pending.
     */
    private class AutoScrollTask implements Runnable {
            @Override
            public void run() {
                autoScroll();
       }
    }
}
