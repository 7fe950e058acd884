/*
 * Handles the two buttons on each row of CreatedActivityListAdapter, which shares one instance
 * across all rows. The row position comes from the button's tag. The button id chooses between the
 * enrollment detail screen for the activity's group and the edit screen, which is opened with the
 * activity id.
 */
package com.tellania.activity.adapter;

import android.content.Intent;
import android.view.View;

import com.tellania.R;
import com.tellania.activity.annouce.CreateActivityActivity;
import com.tellania.entity.ActivityEntity;
import com.tellania.photo.AppHelper;

class CreatedActivityClickListener implements View.OnClickListener{

    final CreatedActivityListAdapter adapter;

    CreatedActivityClickListener(CreatedActivityListAdapter createdActivityListAdapter){
        adapter = createdActivityListAdapter;
    }

    @Override
    public void onClick(View v) {
        ActivityEntity entity;
        int position = Integer.parseInt(v.getTag().toString());
        entity = adapter.activities.get(position);
        // A view with any other id still has its tag parsed and its entity read, but nothing is
        // opened.
        if (v.getId() == R.id.attend_detail_btn){
            AppHelper.openEnrollDetail(adapter.activity, entity.getGroupId());
        } else if (v.getId() == R.id.edit_btn){
            Intent intent = new Intent(adapter.activity, CreateActivityActivity.class);
            intent.putExtra("ActivityIdKey", entity.getAid());
            adapter.activity.startActivity(intent);
        }
    }
}
