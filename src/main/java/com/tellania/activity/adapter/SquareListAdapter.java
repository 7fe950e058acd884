/*
 * Lists activities under an optional banner row, or replaces the activity rows with one fixed
 * headerView when one is set. getCount, getItem and getView agree on the row order: row 0 is the
 * banner when bannerList is non-empty, then the header row, a single empty-hint row, or one row
 * per ActivityEntity. The banner row builds a ViewPager of SimpleDraweeView pages through
 * BannerAdapter, adds one indicator dot per banner, and registers this adapter as the pager's
 * listener. A Handler runs AutoScrollTask every five seconds, and getView, the page callbacks and
 * the task share currentBannerIndex, bannerPager and indicatorLayout. setBannerList only flags a
 * change; the banner row is rebuilt on its next getView.
 */
package com.tellania.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tellania.R;
import com.tellania.activity.SquareFragment;
import com.tellania.entity.ActivityEntity;
import com.tellania.entity.BannerEntity;

import net.ralrodex.frameworks.util.DateUtils;
import net.ralrodex.frameworks.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SquareListAdapter extends BaseAdapter implements ViewPager.OnPageChangeListener {

    List<BannerEntity> bannerList;
    Context context;
    private List<ActivityEntity> activities;
    /**
     * True from setBannerList until the banner row has rebuilt its pages, which forces a rebuild
     * even on a recycled banner view.
     */
    private boolean bannerChanged;
    private LinearLayout.LayoutParams indicatorParams;
    private Handler handler;
    private AutoScrollTask autoScrollTask;
    /**
     * Index of the banner page last shown. The page callbacks and the auto-scroll task share it,
     * and getView restores it when rebinding the banner row.
     */
    private int currentBannerIndex;
    /**
     * Together with bannerPager, refers to the views of the most recently inflated banner row;
     * updateIndicators and scrollToBanner act on these.
     */
    private LinearLayout indicatorLayout;
    private ViewPager bannerPager;
    /**
     * One listener is shared by every banner page; each page's tag is its index in bannerList.
     */
    private View.OnClickListener bannerClickListener = new BannerClickListener(this);
    /**
     * When non-null, this single view replaces all activity rows.
     */
    private View headerView;

    public SquareListAdapter(Context context, List<ActivityEntity> activities, View headerView)
    {
        this.context = context;
        this.activities = activities;
        handler = new Handler();
        autoScrollTask = new AutoScrollTask();
        indicatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin =(int) context.getResources().getDimension(R.dimen.banner_status_img_margin);
        indicatorParams.setMargins(margin, margin, margin, margin);
        this.headerView = headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Does not call notifyDataSetChanged; the new list is used on the next count and bind.
     */
    public void setBannerList(List<BannerEntity> bannerList) {
        bannerChanged = true;
        this.bannerList = bannerList;
    }

    @Override
    public int getCount() {
        // Examples: banners plus 4 activities and no header give 5 rows. Banners plus a header
        // give 2. No banners and an empty list give 1 empty-hint row. A null list with no header
        // adds nothing.
        int count = 0;
        if (bannerList != null && bannerList.size() > 0)
            // 有图片轮播
            count += 1;
        if (headerView != null)
            count += 1;
        else if (activities != null) {
            // 是否为空
            if (activities.isEmpty())
                count += 1;
            else
                count += activities.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // The banner row returns the first banner entity. Other rows return the header, null for
        // an empty list, or the activity at the position shifted past the banner row.
        boolean hasBanner = bannerList != null && bannerList.size() > 0;
        if (hasBanner && position == 0)
            return bannerList.get(0);
        int index = hasBanner ? position - 1 : position;
        return (headerView != null) ? headerView : (activities == null || activities.isEmpty()) ? null : activities.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 有图片轮播
        if (position == 0 && bannerList != null && bannerList.size() > 0) {
          BannerViewHolder holder;
          // The pager is rebuilt when there is no view to reuse, when the recycled view is not a
          // banner row (it lacks news_viewpager), or when the banner list changed.
          if (convertView == null || convertView.findViewById(R.id.news_viewpager) == null || bannerChanged) {
              if (convertView == null || convertView.findViewById(R.id.news_viewpager) == null) {
                  convertView = LayoutInflater.from(context).inflate(R.layout.banner_item_layout, null);
                  holder = new BannerViewHolder();
                  holder.bannerPager = (ViewPager) convertView.findViewById(R.id.news_viewpager);
                  // These fields are updated only when a banner row is inflated, so they always
                  // refer to the latest inflated one.
                  bannerPager = holder.bannerPager;
                  holder.bannerPager.setOnPageChangeListener(this);
                  // Ties auto-scroll to the pager being on screen: attaching restarts the timer
                  // when there is more than one banner, and detaching cancels it.
                  holder.bannerPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                      @Override
                      public void onViewAttachedToWindow(View v) {
                          handler.removeCallbacks(autoScrollTask);
                          if (bannerList != null && bannerList.size() > 1)
                              handler.postDelayed(autoScrollTask, 5000);
                      }

                      @Override
                      public void onViewDetachedFromWindow(View v) {
                          handler.removeCallbacks(autoScrollTask);
                      }
                  });

                  holder.indicatorLayout = (LinearLayout) convertView.findViewById(R.id.status_layout);
                  indicatorLayout = holder.indicatorLayout;
              } else {
                  holder = (BannerViewHolder)convertView.getTag();
              }
              // Cancels any scroll queued for the old pages so it does not stack with the one
              // posted below.
              handler.removeCallbacks(autoScrollTask);

              // The indicator dots are recreated to match the banner count; updateIndicators sets
              // their images.
              holder.indicatorLayout.removeAllViews();
              for (int i = 0; i < bannerList.size(); i++) {
                  ImageView img = new ImageView(context);
                  img.setLayoutParams(indicatorParams);
                  img.setVisibility(View.VISIBLE);
                  holder.indicatorLayout.addView(img);
              }

              List<View> views = new ArrayList<>();
              for (int i = 0; i < bannerList.size(); i++) {
                  BannerEntity banner = bannerList.get(i);
                  // Each page gets its own hierarchy builder, with the loading drawable passed to
                  // it, and its own SimpleDraweeView. Its tag is the banner's index in bannerList.
                  GenericDraweeHierarchyBuilder builder =
                          new GenericDraweeHierarchyBuilder(context.getResources());
                  Drawable defaultPic = context.getResources().getDrawable(R.drawable.loading);
                  builder.a(defaultPic);

                  SimpleDraweeView avatar = new SimpleDraweeView(context);
                  avatar.setHierarchy(builder.t());

                  Uri uri = Uri.parse(banner.getUrl());
                  avatar.setImageURI(uri);
                  avatar.setTag(i);
                  avatar.setOnClickListener(bannerClickListener);
                  views.add(avatar);
              }
              // A new BannerAdapter is set on every rebuild, so the pager shows the pages of the
              // current bannerList.
              holder.bannerPager.setAdapter(new BannerAdapter(views));
              // Auto-scroll is scheduled only for two or more banners.
              if (bannerList.size() > 1)
                handler.postDelayed(autoScrollTask, 5000);
              convertView.setTag(holder);
              bannerChanged = false;
          } else
              holder = (BannerViewHolder)convertView.getTag();
          // Resets a stale index after the list shrinks. Example: index 3 with a new list of 2
          // banners restarts at 0.
          currentBannerIndex = currentBannerIndex < bannerList.size() ? currentBannerIndex : 0;
          updateIndicators(currentBannerIndex);
          LogUtil.debug("---current index:%d", currentBannerIndex);
          // Restores the page and the dots on every bind, so a rebound or rebuilt row shows the
          // last page reached.
          holder.bannerPager.setCurrentItem(currentBannerIndex);

        } else if (headerView != null)
            // 单独显示静态view
            // TODO:处理convertView
            convertView = headerView;
        else {
            ActivityViewHolder holder;
            // A recycled view without title_txt is not reused; biz_adapter_tem is inflated afresh.
            if (convertView == null || convertView.findViewById(R.id.title_txt) == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.biz_adapter_tem, null);
                holder = new ActivityViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.addressText = (TextView) convertView.findViewById(R.id.address);
                holder.dateText = (TextView) convertView.findViewById(R.id.date);
                holder.userCountText = (TextView) convertView.findViewById(R.id.user_count);
                holder.priceText = (TextView) convertView.findViewById(R.id.price);
                holder.statusImage = (ImageView) convertView.findViewById(R.id.status);
                holder.sexText = (TextView) convertView.findViewById(R.id.sex);
                holder.bizNameText = (TextView) convertView.findViewById(R.id.biz_name);
                holder.certStatusImage = (ImageView) convertView.findViewById(R.id.cert_status);
                holder.officialText = (TextView) convertView.findViewById(R.id.offick);
                holder.unofficialText = (TextView) convertView.findViewById(R.id.no_offick);
                holder.recommendText = (TextView) convertView.findViewById(R.id.recommed);
                holder.hotText = (TextView) convertView.findViewById(R.id.hot);
                holder.newActivityText = (TextView) convertView.findViewById(R.id.new_activity);
                holder.topView = convertView.findViewById(R.id.top);
                holder.contentView = convertView.findViewById(R.id.content);
                holder.noContentText = (TextView) convertView.findViewById(R.id.no_content);
                convertView.setTag(holder);
            } else
                holder = (ActivityViewHolder) convertView.getTag();
        // The activity fields are shown only when there are activities; otherwise the same layout
        // shows just the no_content text.
        if (activities != null && !activities.isEmpty()) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.noContentText.setVisibility(View.GONE);

            // All tag labels are hidden first because a recycled row may still show labels from
            // another activity. The tag loop below turns on only this activity's labels.
            holder.officialText.setVisibility(View.GONE);
            holder.unofficialText.setVisibility(View.GONE);
            holder.hotText.setVisibility(View.GONE);
            holder.recommendText.setVisibility(View.GONE);
            holder.newActivityText.setVisibility(View.GONE);

            // Drops the banner row so that position indexes activities; only the first activity
            // row shows topView.
            if (bannerList != null && bannerList.size() > 0)
                position = position - 1;
            if (position == 0)
                holder.topView.setVisibility(View.VISIBLE);
            else {
                holder.topView.setVisibility(View.GONE);
            }
            ActivityEntity activity = activities.get(position);
            holder.titleText.setText(activity.getTitle());
            String address = String.format("%s%s", activity.getProvinceName(),
                    activity.getCityName());
            holder.addressText.setText(address);
            // The start time is parsed with the yyyy-MM-dd HH:mm:ss pattern. It is then
            // reformatted with the localized year, month and day strings after each field.
            Date date = DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", activity.getStartTime());
            String sDate = DateUtils.formatDate(String.format("yyyy%sMM%sdd%s", context.getString(R.string.year),
                    context.getString(R.string.month), context.getString(R.string.day)), date);
            holder.dateText.setText(sDate);

            // Built as the model string, an asterisk, the count and the person unit; for example,
            // a count of 3 puts *3 between the two strings.
            holder.userCountText.setText(String.format("%s*%d%s", context.getString(R.string.model),
                    activity.getCount(), context.getString(R.string.person_unit)));
            // A price unit of 1 appends the hourly unit string; any other value appends the daily
            // one.
            holder.priceText.setText(activity.getPriceUnit() == 1 ? String.format("%s%s", activity.getPrice(),
                            context.getString(R.string.hour_price_unit)) :
                            String.format("%s%s", activity.getPrice(), context.getString(R.string.day_price_unit)));

            // Genders 0, 1 and 2 pick the girl, boy and not-limited strings. Any other value
            // leaves the previous text in place.
            switch (activity.getGender()) {
                case 0:
                    holder.sexText.setText(R.string.girl);
                    break;
                case 1:
                    holder.sexText.setText(R.string.boy);
                    break;
                case 2:
                    holder.sexText.setText(R.string.not_limit_gender);
                    break;
                default:
                    break;
            }
            holder.bizNameText.setText(activity.getPublisher().getName());
            // Only a certification status of 3 shows the sucess_app icon; every other status shows
            // no_approve.
            holder.certStatusImage.setImageResource(activity.getPublisher().getCertStatus() == 3 ?
                    R.drawable.sucess_app : R.drawable.no_approve);

            // Several tags may be present, and each turns on its own label. Unknown tag values are
            // ignored.
            if (activity.getTagList() != null && activity.getTagList().length > 0) {
                int[] tags = activity.getTagList();
                for (int idx = 0; idx < tags.length; idx++)
                    switch (tags[idx]) {
                        case 1:
                            // 官方活动
                            holder.officialText.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            // 非官方活动
                            holder.unofficialText.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            // 推荐活动
                            holder.recommendText.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            // 热门活动
                            holder.hotText.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            // 新活动
                            holder.newActivityText.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
            }

            // Only statuses 4, 6 and 8 set an image; for any other status the image is left as it
            // was.
            switch (activity.getStatus()) {
                case 4:
                    // 已结束
                    holder.statusImage.setImageResource(R.drawable.alread_end);
                    break;
                case 6:
                    // 已报名
                    holder.statusImage.setImageResource(R.drawable.sign);
                    break;
                case 8:
                    // 未报名
                    holder.statusImage.setImageResource(R.drawable.no_sign);
                    break;
            }

        } else {
            holder.contentView.setVisibility(View.GONE);
            holder.noContentText.setVisibility(View.VISIBLE);
            // The hint is set only when SquareFragment has an address, and it joins that address
            // name with the no_activity string.
            if (SquareFragment.getInstance().getAddress() != null)
                holder.noContentText.setText(String.format("%s%s", SquareFragment.getInstance().getAddress().getName(),
                    context.getString(R.string.no_activity)));
        }
      }
    return convertView;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Touching the pager cancels the queued auto-scroll, and going idle queues the next one
        // five seconds later, so the timer restarts after every manual or automatic scroll.
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                // 开始滚动
                handler.removeCallbacks(autoScrollTask);
                LogUtil.debug("--remove runnable1");
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                // 停止滚动
                handler.postDelayed(autoScrollTask, 5000);
                LogUtil.debug("--post runnable");
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                // 正在飞滚
                handler.removeCallbacks(autoScrollTask);
                LogUtil.debug("--remove runnable2");
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // Keeps the dots and currentBannerIndex in step with swipes, so the next auto-scroll
        // continues from the page the user picked.
        updateIndicators(position);
        currentBannerIndex = position;
    }

    private void autoScroll() {
        // Advances one page, wrapping after the last, and re-posts itself so it repeats every five
        // seconds until it is removed from the handler.
        scrollToBanner(currentBannerIndex + 1);
        handler.postDelayed(autoScrollTask, 5000);
    }

    private void scrollToBanner(int bannerIndex){
        // Example with 3 banners: index 3 wraps to 0 and -1 wraps to 2. The dots are updated here
        // as well.
        if (bannerIndex >= bannerList.size())
            bannerIndex = 0;
        else if (bannerIndex < 0)
            bannerIndex = bannerList.size() - 1;
        currentBannerIndex = bannerIndex;
        bannerPager.setCurrentItem(bannerIndex, true);
        updateIndicators(bannerIndex);
    }


    private void updateIndicators(int index) {
        // Expects every child of indicatorLayout to be an ImageView; the banner rebuild adds one
        // per banner.
        for (int idx = 0; idx < indicatorLayout.getChildCount(); idx++){
            ImageView img = (ImageView)indicatorLayout.getChildAt(idx);
            img.setImageResource(idx == index ? R.drawable.icon_status_sel : R.drawable.icon_status);
        }
    }

    static private class ActivityViewHolder {
        private TextView titleText;
        private TextView addressText;
        private TextView dateText;
        private TextView userCountText;
        private TextView priceText;
        private ImageView statusImage;
        private TextView sexText;
        private TextView officialText;
        private TextView unofficialText;
        private TextView hotText;
        private TextView recommendText;
        private TextView bizNameText;
        private ImageView certStatusImage;
        private View topView;
        private View contentView;
        private TextView noContentText;
        private TextView newActivityText;
    }

    static private class BannerViewHolder {
        private LinearLayout indicatorLayout;
        private ViewPager bannerPager;
    }

    /**
     * The same instance is posted and removed everywhere, so removeCallbacks cancels whichever
     * scroll is queued.
     */
    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            autoScroll();
        }
    }
}
