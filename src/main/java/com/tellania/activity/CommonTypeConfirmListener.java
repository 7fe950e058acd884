/*
 * Collects the entries of the activity's type list whose selected flag is set and returns them to
 * the calling screen as an activity result, then closes the activity. The list goes under one of
 * two extra keys chosen by the activity's mode, so the caller must read the key that matches the
 * mode it launched with.
 */
package com.tellania.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tellania.entity.CommonTypeEntity;

import java.util.ArrayList;

class CommonTypeConfirmListener implements View.OnClickListener {

    final CommonTypeActivity activity;

    CommonTypeConfirmListener(final CommonTypeActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(final View view) {
        // A null or empty type list still yields an empty list, so the result carries the extra in
        // every case.
        ArrayList<CommonTypeEntity> selectedList = new ArrayList<>();
        if (this.activity.typeList != null && !this.activity.typeList.isEmpty()) {
            for (int i = 0; i < this.activity.typeList.size(); i++) {
                if (((CommonTypeEntity) this.activity.typeList.get(i)).isSelected()) {
                    selectedList.add((CommonTypeEntity) this.activity.typeList.get(i));
                }
            }
        }
        Intent returnIntent = new Intent();
        // mode 2 selects tags, any other mode selects types
        if (this.activity.typeMode == 2) {
            returnIntent.putExtra("CommonTagKey", selectedList);
        } else {
            returnIntent.putExtra("CommonTypeKey", selectedList);
        }
        // RESULT_OK is set even when nothing is selected, so the caller gets an empty list rather
        // than a cancel.
        this.activity.setResult(Activity.RESULT_OK, returnIntent);
        this.activity.finish();
    }
}
