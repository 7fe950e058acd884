/*
 * Drop-down menu shown in a PopupWindow anchored below a view, holding a ListView built from the
 * given MenuItem list, with an icon and title per row. A tap closes the window and reports the
 * position to MenuSelectListener through MenuItemClickListener, which reads popupWindow and
 * listener directly. The adapter keeps the caller's list, so refresh redraws the rows after the
 * caller changes that list.
 */
package com.tellania.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.entity.MenuItem;

import java.util.List;

public class PopupMenu {
    private MenuAdapter adapter;
    MenuSelectListener listener;
    /**
     * Package-private so MenuItemClickListener can dismiss it.
     */
    PopupWindow popupWindow;

    public PopupMenu(Context context, List<MenuItem> menuItems) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.my_popup_window, null);
        ListView menuList = (ListView) contentView.findViewById(R.id.menuList);
        adapter = new MenuAdapter(menuItems, context);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new MenuItemClickListener(this));
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background is what lets the window react to outside touches and the back key
        // on older platform versions, and setOutsideTouchable depends on that.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new MenuTouchListener(this));
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void setOnMenuSelectListener(MenuSelectListener selectListener) {
        listener = selectListener;
    }

    public void showBelow(View anchor) {
        // Zero offsets place the window's top-left corner at the anchor's bottom-left.
        popupWindow.showAsDropDown(anchor, 0, 0);
    }

    private class MenuAdapter extends BaseAdapter {
        private List<MenuItem> items;
        private Context context;

        public MenuAdapter(List<MenuItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int id) {
            // The position doubles as the id.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuViewHolder holder;
            // Rows are recycled through the holder, so every branch below sets both the background
            // and the divider visibility, overwriting what the previous row left.
            if (convertView == null) {
                holder = new MenuViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.menu_item, null);
                holder.label = (TextView) convertView.findViewById(R.id.menuItem);
                holder.line = (ImageView) convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }
            // The first row gets camera_selector, the last row picture_selector with its divider
            // hidden, and the rest list_item_selector. With a single item, position 0 is also the
            // last, but the first branch wins, so its divider stays visible.
            if (position == 0) {
                convertView.setBackgroundResource(R.xml.camera_selector);
                holder.line.setVisibility(View.VISIBLE);
            } else if (position == items.size() - 1) {
                convertView.setBackgroundResource(R.xml.picture_selector);
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.xml.list_item_selector);
            }
            MenuItem item = items.get(position);
            // The icon is drawn at its own size to the left of the title and is looked up from the
            // item's resource id on every bind.
            holder.label.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(item.getIconResId()),
                    null, null, null);
            holder.label.setText(item.getTitle());
            return convertView;
        }
    }

    private static class MenuViewHolder {
        public TextView label;
        public ImageView line;
    }

    public interface MenuSelectListener {
        void onMenuItemSelected(int pos);
    }
}
