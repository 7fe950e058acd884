/*
 * Shows a list of strings in a dialog, reports the tapped row to the MenuListener given at
 * construction, then closes. setItems both stores the array and gives the list a StringListAdapter
 * over it, so it has to run before any row can be tapped.
 */
package com.tellania.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tellania.R;
import com.tellania.activity.adapter.StringListAdapter;

public class MenuDialog extends Dialog implements AdapterView.OnItemClickListener {

    private ListView listView;
    private  int selectedIndex;
    private String[] items;
    private MenuListener listener;

    public MenuDialog(Activity context, final MenuListener listener) {
        super(context, R.style.loading_dialog_bg_style);
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.menu_dialog_layout, null);
        listView = (ListView) view.findViewById(R.id.common_list);
        listView.setOnItemClickListener(this);
        // Tapping outside closes the dialog without calling the listener.
        setCanceledOnTouchOutside(true);

        setContentView(view);
    }

    public void setItems(String[] items) {
        this.items = items;
        listView.setAdapter(new StringListAdapter(getContext(), items));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same array the adapter was built from, so the string passed matches
        // the tapped row.
        listener.onItemSelected(this, position, items[position]);
        dismiss();
    }

    public interface MenuListener {
        public void onItemSelected(MenuDialog dialog, int index, String item);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;

    }
}
