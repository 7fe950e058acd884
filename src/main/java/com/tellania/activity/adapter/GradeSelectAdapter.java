/*
 * Backs a selectable set of grade items, with at most maxSelect selected at once. The selected
 * state lives on each CommonTypeEntity, so it survives row recycling. selectedCount is shared with
 * GradeItemClickListener, which updates it on each toggle. getView applies the entity's state to
 * the row and attaches a new listener bound to that entity and holder.
 */
package com.tellania.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.entity.CommonTypeEntity;

import java.util.List;

public class GradeSelectAdapter extends BaseAdapter {

    private List<CommonTypeEntity> items;
    Context context;
    /**
     * Upper bound on how many items can be selected at once, read by the click listener.
     */
    int maxSelect;
    /**
     * Package-private so the listener can change it; it starts at 0 unless the constructor finds
     * preselected items.
     */
    int selectedCount = 0;
    private List<CommonTypeEntity> selectedItems;

    public GradeSelectAdapter(List<CommonTypeEntity> items, Context context, int maxSelect,
                              List<CommonTypeEntity> selectedItems) {
        this.items = items;
        this.context = context;
        this.maxSelect = maxSelect;
        this.selectedItems = selectedItems;

        // An item counts as preselected when both its type and name match an entry in
        // selectedItems. A match marks the entity itself, and the count is set to the size of
        // selectedItems, not incremented. This runs once, so later user changes are kept.
        if (selectedItems != null && !selectedItems.isEmpty()){
            for (CommonTypeEntity entity : items){
                for (CommonTypeEntity item : selectedItems){
                    if (entity.getType() == item.getType()
                            && entity.getName().equals(item.getName())){
                        entity.setSelected(true);
                        selectedCount = selectedItems.size();
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Unlike several other adapters here, this one has no null check, so items must be
        // non-null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grad_item, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CommonTypeEntity entity = items.get(position);

        // Restores the row's look from the entity on each bind, since a recycled view carries the
        // previous item's state.
        holder.titleText.setSelected(entity.isSelected());
        holder.titleText.setText(entity.getName());

        // A new listener per bind ties the tap to the current entity and holder; reusing the
        // earlier one would toggle the item the row showed before.
        convertView.setOnClickListener(new GradeItemClickListener(this, entity, holder));

        return convertView;
    }

    static class ViewHolder {
        public TextView titleText;
    }

}
