/*
 * Shows a fixed array of strings as the rows of a menu dialog list, one string per row, and reuses
 * row views through a ViewHolder.
 */
package com.tellania.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellania.R;

public class StringListAdapter extends BaseAdapter{

    private Context context;
    /**
     * Must be non-null, since getCount reads its length directly.
     */
    private String[] items;

    public StringListAdapter(Context context, String[] items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_dialog_list_item, null);
            holder = new ViewHolder();

            holder.titleText = (TextView) convertView.findViewById(R.id.item_title_txt);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the title is rebound; the holder saves repeated findViewById calls on recycled
        // rows.
        holder.titleText.setText(items[position]);
        return convertView;
    }

    private static class ViewHolder {
        private TextView titleText;
        private LinearLayout itemLayout;
    }
}
