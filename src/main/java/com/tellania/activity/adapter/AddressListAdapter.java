/*
 * Shows a list of AddressEntity rows by name and highlights one row. It reuses the shared
 * common_list_item layout with its arrow icon hidden. The highlighted row is held in
 * selectedIndex, and getView compares each position against it to pick one of the two background
 * resources passed to the constructor.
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
import com.tellania.entity.AddressEntity;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {

    private List<AddressEntity> addresses;
    private Context context;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;
    private int normalBackground;
    private int selectedBackground;


    public AddressListAdapter(Context context, List<AddressEntity> addresses, int normalBackground, int selectedBackground)
    {
        this.context = context;
        this.addresses = addresses;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView index the list directly, so they rely
        // on the view asking only for positions below this count.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;
          if (convertView == null) {
              convertView = LayoutInflater.from(context).inflate(R.layout.common_list_item, null);
              holder = new AddressViewHolder();
              holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
              holder.titleText = (TextView) convertView.findViewById(R.id.item_title_txt);
              holder.nextIcon = (ImageView)convertView.findViewById(R.id.next_icon_img);
              // Hidden once, when the row is inflated; recycled rows keep it hidden because
              // nothing else touches it.
              holder.nextIcon.setVisibility(View.GONE);
              convertView.setTag(holder);
          } else
              holder = (AddressViewHolder) convertView.getTag();

          AddressEntity address = addresses.get(position);
          holder.titleText.setText(address.getName());

          if (position == selectedIndex)
            holder.itemLayout.setBackgroundResource(selectedBackground);
        else
            holder.itemLayout.setBackgroundResource(normalBackground);

        return convertView;
    }

    /**
     * Only stores the index. Rows show the new background on their next getView, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    static private class AddressViewHolder {
        private TextView titleText;
        private RelativeLayout itemLayout;
        private ImageView nextIcon;
    }
}
