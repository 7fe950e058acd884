/*
 * Toggles one row of a multi-select condition list held by the adapter, where row 0 acts as a "no
 * filter" choice. Tapping row 0 empties the selection and flips the activity's no-filter flag.
 * Tapping any other row adds or removes that condition and clears the flag.
 */
package com.tellania.activity;

import android.view.View;

import com.tellania.entity.ConditionEnitity;

class ConditionItemClickListener implements View.OnClickListener {

    final UserSearchConditionActivity.ConditionAdapter adapter;
    private final int position;

    ConditionItemClickListener(final UserSearchConditionActivity.ConditionAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public void onClick(final View view) {
        // Row 0 is never put into selectedItems; it only marks the no-filter state. Example: with
        // rows 2 and 5 selected, tapping row 0 drops both and flips the flag.
        if (this.position == 0) {
            this.adapter.selectedItems.clear();
            this.adapter.activity.noFilterSelected = !this.adapter.activity.noFilterSelected;
        } else {
            if (this.adapter.selectedItems.contains(this.adapter.conditions.get(this.position))) {
                this.adapter.selectedItems.remove(this.adapter.conditions.get(this.position));
                this.adapter.activity.noFilterSelected = false;
            } else {
                this.adapter.selectedItems.add((ConditionEnitity) this.adapter.conditions.get(this.position));
                this.adapter.activity.noFilterSelected = false;
            }
        }
        // The list is rebound against the changed selection; without this the rows keep their old
        // look.
        this.adapter.notifyDataSetChanged();
    }
}
