/*
 * Opens ModelHomeActivity for a user from UserListAdapter. The tapped cell's tag holds the index
 * into the flat users list rather than the row position. The user's uid and user type go into the
 * intent.
 */
package com.tellania.activity.adapter;

import android.content.Intent;
import android.view.View;

import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.entity.UserEntity;

class ModelClickListener implements View.OnClickListener{

    final UserListAdapter adapter;

    ModelClickListener(UserListAdapter userListAdapter){
        adapter = userListAdapter;
    }

    @Override
    public void onClick(View v) {
        UserEntity model;
        int position = Integer.parseInt(v.getTag().toString());
        model = adapter.users.get(position);
        Intent intent = new Intent(adapter.context, ModelHomeActivity.class);
        intent.putExtra("userIDKey", model.getUid());
        intent.putExtra("userTypeKey", model.getUserType());
        adapter.context.startActivity(intent);
    }
}
