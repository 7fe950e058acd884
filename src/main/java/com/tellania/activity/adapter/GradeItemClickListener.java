/*
 * Toggles one grade item on click. It flips the entity's selected flag and the title's selected
 * state together and keeps GradeSelectAdapter's shared selectedCount in step with them. A new
 * selection is refused once the count reaches maxSelect.
 */
package com.tellania.activity.adapter;

import android.view.View;
import android.widget.Toast;

import com.tellania.entity.CommonTypeEntity;

class GradeItemClickListener implements View.OnClickListener {
    private final CommonTypeEntity entity;
    private final GradeSelectAdapter.ViewHolder holder;

    final GradeSelectAdapter adapter;

    GradeItemClickListener(GradeSelectAdapter adapter, CommonTypeEntity entity, GradeSelectAdapter.ViewHolder holder){
        this.adapter=adapter;
        this.entity = entity;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Deselecting is always allowed, but selecting is blocked at the cap: with maxSelect 3 and
        // three items already selected, a fourth tap only shows a toast that names the limit.
        if (entity.isSelected()){
            entity.setSelected(false);
            holder.titleText.setSelected(false);
            adapter.selectedCount --;
        } else {
            if (adapter.selectedCount < adapter.maxSelect){
                adapter.selectedCount++;
                entity.setSelected(true);
                holder.titleText.setSelected(true);
            } else {
                Toast.makeText(adapter.context, "最多只能选择" +adapter.maxSelect+ "个", 4).show();
            }
        }
    }
}
