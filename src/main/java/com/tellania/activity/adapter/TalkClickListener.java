/*
 * Opens the group chat of an activity from ActivityListAdapter's talk button. The row position
 * comes from the button's tag. The activity's group id and title are passed to
 * AppHelper.openGroupChat.
 */
package com.tellania.activity.adapter;

import android.view.View;

import com.tellania.R;
import com.tellania.entity.ActivityEntity;
import com.tellania.photo.AppHelper;

class TalkClickListener implements View.OnClickListener{

    final ActivityListAdapter adapter;

    TalkClickListener(ActivityListAdapter activityListAdapter){
        adapter = activityListAdapter;
    }

    @Override
    public void onClick(View v) {
        ActivityEntity entity;
        int position = Integer.parseInt(v.getTag().toString());
        entity = adapter.activities.get(position);
        // Taps from any other view id are ignored, although the tag is still parsed and the entity
        // read first.
        if (v.getId() == R.id.talk_btn){
            String chatGroupId = entity.getGroupId();
            String title = entity.getTitle();
            AppHelper.openGroupChat(adapter.activity, chatGroupId, title, true);
        }
    }
}
