/*
 * Binds a list of models to cards showing avatar, name, gender icon, a status label and a
 * selection switch. It tracks two maps keyed by uid: checkedMap for confirmed entries and
 * pendingMap for chosen ones not yet applied. Confirmed entries show the label and are disabled,
 * while in selectable mode the others are enabled and their switch reflects pending membership. A
 * caller merges the selection with applyPending, reads it with getPendingIds and empties it with
 * clearPending.
 */
package com.tellania.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.entity.ModelEntity;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelCardAdapter extends BaseAdapter {

  Context context;
  List<ModelEntity> models;
  /**
   * May be null; every read here checks for that first.
   */
  Map<String, Integer> pendingMap;
  Map<String, Integer> checkedMap;
  boolean selectable;
  private View.OnClickListener itemClickListener = new GroupGridClickListener(this);

  public ModelCardAdapter(Context context, List<ModelEntity> models,
      Map<String, Integer> checkedGroups) {
    super();
    this.context = context;
    this.models = models;
    this.checkedMap = checkedGroups;
  }

  public Map<String, Integer> getCheckedMap() {
    return this.checkedMap;
  }

  @Override
  public int getCount() {
    return models == null ? 0 : models.size();
  }

  @Override
  public Object getItem(int position) {
    return models.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ModelViewHolder holder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.enroll_detail_list_item, null);
      holder = new ModelViewHolder();
      holder.avatar = (AsyncLoadImageView) convertView.findViewById(R.id.avatar_img);
      holder.nameText = (TextView) convertView.findViewById(R.id.name_txt);
      holder.statusText = (TextView) convertView.findViewById(R.id.status_txt);
      holder.genderIcon = (ImageView) convertView.findViewById(R.id.gender_img);
      holder.switchIcon = (ImageView) convertView.findViewById(R.id.switch_img);
      holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
      // One listener instance serves every card, so each card carries its position in a view tag
      // set on every bind.
      holder.itemLayout.setOnClickListener(itemClickListener);
      holder.avatar.hideProgressBar();
      holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
      holder.avatar.setLimitWidth(holder.avatar.getLayoutParams().width);
      holder.avatar.setOnClickListener(itemClickListener);
      convertView.setTag(holder);
    } else {
      holder = (ModelViewHolder) convertView.getTag();
    }
    UserEntity entity = models.get(position);
    holder.avatar.setDefaultImage(R.drawable.model_default_avatar);
    // The URL is replaced only when it differs, but loadImage runs on every bind.
    if (holder.avatar.getImageUrl() == null
        || !holder.avatar.getImageUrl().equals(
        AppHelper.buildThumbnailUrl(entity.getAvatar(), holder.avatar.getLayoutParams().width,
            holder.avatar.getLayoutParams().height))) {
      holder.avatar.setImageUrl(AppHelper.buildThumbnailUrl(entity.getAvatar(),
          holder.avatar.getLayoutParams().width, holder.avatar.getLayoutParams().height));
    }
    holder.avatar.loadImage();
    holder.avatar.setTag(position);

    holder.nameText.setText(entity.getName());
    // Gender 0 shows the girl icon, as on every other screen.
    int resId = entity.getGender() == 0 ? R.drawable.icon_girl : R.drawable.icon_boy;
    holder.genderIcon.setImageResource(resId);
    holder.itemLayout.setTag(position);

    // Confirmed entries always show the status label, stay disabled and hide the switch, whatever
    // selectable is.
    boolean checked = this.checkedMap != null && this.checkedMap.containsKey(entity.getUid());
    holder.statusText.setVisibility(checked ? View.VISIBLE : View.GONE);
    holder.itemLayout.setEnabled(!checked && this.selectable);
    holder.switchIcon.setVisibility(selectable && !checked ? View.VISIBLE : View.GONE);

    if (this.selectable) {
      // checked is reused here for pending membership, which chooses the select_on or select_off
      // icon.
      checked = pendingMap != null && pendingMap.containsKey(entity.getUid());
      holder.switchIcon
          .setImageResource(checked ? R.drawable.select_on : R.drawable.select_off);
    }
    return convertView;
  }

  /**
   * Copies the pending entries into checkedMap, overwriting statuses for uids found in both, and
   * leaves pendingMap untouched, so clearPending must be called separately.
   */
  public void applyPending() {
    if (this.checkedMap == null) {
      this.checkedMap = new HashMap<>();
    }
    if (pendingMap != null) {
      this.checkedMap.putAll(pendingMap);
    }
  }

  public void putChecked(String groupId, int status) {
    if (this.checkedMap == null) {
      this.checkedMap = new HashMap<>();
    }
    this.checkedMap.put(groupId, status);
  }

  /**
   * Joins the pending uids with commas in the map's iteration order, so a, b and c give "a,b,c"; a
   * null or empty map gives an empty string.
   */
  public String getPendingIds() {
    String ids = "";
    if (pendingMap != null && pendingMap.size() > 0) {
      int i = 0;
      for (String id : pendingMap.keySet()) {
        ids = ids.concat(id);
        // The counter adds a comma after every id except the last.
        if (i + 1 != pendingMap.size()) {
          ids = ids.concat(",");
        }
        i = i + 1;
      }
    }
    return ids;
  }

  public void clearPending() {
    if (pendingMap != null) {
      pendingMap.clear();
    }
  }

  /**
   * Doesn't refresh the list; the change shows on the next getView.
   */
  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
  }

  private static class ModelViewHolder {

    private AsyncLoadImageView avatar;
    private TextView nameText;
    private TextView statusText;
    private ImageView genderIcon;
    private ImageView switchIcon;
    private RelativeLayout itemLayout;
  }
}
