/*
 * Binds a list of address entries to rows that show each name under an optional letter header, and
 * turns a tap on a name into a result for the hosting screen. A row's section is the character
 * code of the first character of its entry's letter. The header appears only where a row is the
 * first in the list with that code, so entries are expected to be grouped by letter. Each bind
 * tags the name view with its entity for AddressItemClickListener to read back.
 */
package com.tellania.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.entity.AddressEntity;

import java.util.List;

public class AddressAdapter extends BaseAdapter implements SectionIndexer {

  private List<AddressEntity> addresses;
  /**
   * Package-private so AddressItemClickListener can reach it and cast it to an Activity.
   */
  Context context;

  public AddressAdapter(List<AddressEntity> addresses, Context context) {
    super();
    this.addresses = addresses;
    this.context = context;
  }

  @Override
  public int getCount() {
    return this.addresses == null ? 0 : this.addresses.size();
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
    AddressViewHolder holder = null;
    if (convertView == null) {
      holder = new AddressViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.address_item, null);
      holder.cityNameText = (TextView) convertView.findViewById(R.id.city_name);
      holder.titleText = (TextView) convertView.findViewById(R.id.title);
      convertView.setTag(holder);
    } else {
      holder = (AddressViewHolder) convertView.getTag();
    }

    // For entries with letters 'A', 'A', 'B', position 2 gives section 66 and
    // getPositionForSection(66) returns 2, so that row shows 'B'; position 1 maps back to 0 and
    // hides its header.
    int section = getSectionForPosition(position);
    AddressEntity entity = addresses.get(position);
    // Show the letter header only on the first item of each section
    if (position == getPositionForSection(section)) {
      holder.titleText.setVisibility(View.VISIBLE);
      holder.titleText.setText(entity.getLetter());
    } else {
      holder.titleText.setVisibility(View.GONE);
    }
    holder.cityNameText.setText(entity.getName());
    holder.cityNameText.setTag(entity);
    holder.cityNameText.setOnClickListener(new AddressItemClickListener(this));

    return convertView;
  }

  @Override
  public Object[] getSections() {
    return null;
  }

  @Override
  public int getPositionForSection(int sectionIndex) {
    // Scans from the start for the first entry whose letter begins with the character code
    // sectionIndex, returning -1 when none matches.
    for (int i = 0; i < addresses.size(); i++) {
      if (addresses.get(i).getLetter().charAt(0) == sectionIndex) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int getSectionForPosition(int position) {
    // Each entry's letter must be non-empty, since charAt(0) is read.
    return addresses.get(position).getLetter().charAt(0);
  }

  private static class AddressViewHolder {

    TextView cityNameText;
    TextView titleText;
  }
}
