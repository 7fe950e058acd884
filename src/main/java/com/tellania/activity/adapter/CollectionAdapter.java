/*
 * Binds a list of users to rows showing avatar, name, certification icon and either a business
 * type or gender and city, with a checkbox shown only in selection mode. Each row's checkbox
 * mirrors its entity's isCheck flag. CollectionItemClickListener, created on every bind with the
 * current position, toggles both and updates CollectionActivity.instance. Both classes read the
 * package-private fields users, context and selectionMode directly.
 */
package com.tellania.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.CollectionActivity;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.entity.BizEntity;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.util.StringUtil;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {

  /**
   * Must be non-null, since getCount reads its size without a check.
   */
  List<UserEntity> users;
  Context context;
  boolean selectionMode;

  public CollectionAdapter(List<UserEntity> users, Context context, boolean selectionMode) {
    super();
    this.users = users;
    this.context = context;
    this.selectionMode = selectionMode;
  }

  @Override
  public int getCount() {
    return users.size();
  }

  @Override
  public Object getItem(int position) {
    return users.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Redraws every row so the checkboxes appear or disappear at once.
   */
  public void setSelectionMode(boolean selectionMode) {
    this.selectionMode = selectionMode;
    notifyDataSetChanged();
  }

  public boolean getSelectionMode() {
    return selectionMode;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CollectionViewHolder holder = null;
    if (convertView == null) {
      holder = new CollectionViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.collect_item, null);
      holder.avatar = (AsyncLoadImageView) convertView.findViewById(R.id.avator);
      holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
      holder.sexIcon = (ImageView) convertView.findViewById(R.id.sex);
      holder.certIcon = (ImageView) convertView.findViewById(R.id.cert);
      holder.nameText = (TextView) convertView.findViewById(R.id.name);
      holder.bizTypeText = (TextView) convertView.findViewById(R.id.biz_type);
      holder.addressText = (TextView) convertView.findViewById(R.id.address);
      holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_item);
      holder.itemLayout = convertView.findViewById(R.id.item);
      convertView.setTag(holder);
    } else {
      holder = (CollectionViewHolder) convertView.getTag();
    }

    // Outside selection mode every bind resets the activity's selected count to 0, so
    // CollectionActivity.instance must be set before the list is drawn.
    if (selectionMode) {
      holder.checkBox.setVisibility(View.VISIBLE);
    } else {
      holder.checkBox.setVisibility(View.GONE);
      CollectionActivity.instance.setSelectedCount(0);
    }

    // Entries of user type 3 are cast to BizEntity, so that type must only be used on BizEntity
    // instances; an empty business type name falls back to the no_write string.
    if (users.get(position).getUserType() == 3) {
      holder.sexIcon.setVisibility(View.GONE);
      holder.bizTypeText.setVisibility(View.VISIBLE);
      String bizType = ((BizEntity) users.get(position)).getBizType().getName();
      bizType =
          StringUtil.isNotEmpty(bizType) ? bizType : context.getString(R.string.no_write);
      holder.bizTypeText.setText(bizType);
      holder.addressText.setVisibility(View.GONE);
    } else {
      holder.sexIcon.setVisibility(View.VISIBLE);
      holder.bizTypeText.setVisibility(View.GONE);
      // Gender 0 shows the girl icon and any other value shows the boy icon.
      holder.sexIcon
          .setImageResource(users.get(position).getGender() == 0 ? R.drawable.icon_girl
              : R.drawable.icon_boy);
      holder.addressText.setVisibility(View.VISIBLE);
      // An empty city name falls back to the no_write string.
      String cityName = StringUtil.isNotEmpty(users.get(position).getCityName()) ?
          users.get(position).getCityName() : context.getString(R.string.no_write);
      holder.addressText.setText(cityName);
    }

    holder.nameText.setText(users.get(position).getName());
    holder.avatar.setDefaultImage(AppHelper.getDefaultAvatarResId(users.get(position)
        .getUserType()));
    holder.avatar.setLimitWidth(holder.avatar.getLayoutParams().width);
    String url =
        AppHelper.buildThumbnailUrl(users.get(position).getAvatar(), holder.avatar
            .getLayoutParams().width, holder.avatar.getLayoutParams().height);
    // Loading runs only when the built URL differs from the view's current one, so a recycled row
    // that already shows this avatar is not reloaded.
    if (!url.equals(holder.avatar.getImageUrl())) {
      holder.avatar.setImageUrl(url);
      holder.avatar.loadImage();
    }
    // Certification status 3 selects the sucess_app icon and every other status selects
    // no_approve.
    holder.certIcon.setImageResource(users.get(position).getCertStatus() == 3 ? R.drawable.sucess_app
        : R.drawable.no_approve);

    // The checkbox is set from the entity on every bind because a recycled row keeps the previous
    // entity's state.
    final CheckBox tempCheck = holder.checkBox;
    if (users.get(position).isCheck()) {
      tempCheck.setChecked(true);
    } else {
      tempCheck.setChecked(false);
    }
    // A new listener on each bind ties the row to its current position and checkbox.
    holder.itemLayout.setOnClickListener(new CollectionItemClickListener(this, tempCheck, position));
    return convertView;
  }

  private static class CollectionViewHolder {

    public AsyncLoadImageView avatar;
    public ImageView sexIcon;
    public View itemLayout;
    public ImageView certIcon;
    public TextView bizTypeText;
    public TextView addressText;
    public TextView nameText;
    public CheckBox checkBox;
  }
}
