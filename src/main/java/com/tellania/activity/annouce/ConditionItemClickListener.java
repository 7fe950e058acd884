/*
 * Returns the tapped search condition to the caller. It puts the adapter entity at the captured
 * position under "ModelSearchKey", sets RESULT_OK and finishes the hosting activity.
 */
package com.tellania.activity.annouce;

import android.app.Activity;
import android.view.View;

import java.io.Serializable;

class ConditionItemClickListener implements View.OnClickListener {
    private final int position;
    final ActivityConditionActivity.ConditionAdapter adapter;

    ConditionItemClickListener(ActivityConditionActivity.ConditionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The result is written into the activity's own launch intent, so any extras it was
        // started with go back to the caller too.
        adapter.activity.getIntent().putExtra("ModelSearchKey", (Serializable) adapter.entities.get(position));
        adapter.activity.setResult(Activity.RESULT_OK, adapter.activity.getIntent());
        adapter.activity.finish();
    }
}
