/*
 * Opens the detail screen for a tapped search result, passing its id under "DetailIdKey" and
 * asking for a result back with request code 20.
 */
package com.tellania.activity.annouce;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tellania.entity.ActivityEntity;

class SearchResultClickListener implements AdapterView.OnItemClickListener {
    final SearchActivityActivity activity;

    SearchResultClickListener(SearchActivityActivity act) {
        this.activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // List positions run one ahead of the activities list, so tapping position 1 opens
        // activities.get(0).
        ActivityEntity entity = (ActivityEntity) activity.activities.get(position - 1);
        Intent intent = new Intent(activity, ActivityDetailActivity.class);
        intent.putExtra("DetailIdKey", entity.getAid());
        activity.startActivityForResult(intent, 20);
    }
}
