/*
 * Opens the personal home screen for the user bound when the listener was created. User type 3
 * goes to the business home and every other type goes to the model home. Because the user is fixed
 * at construction, a change of account needs a new listener.
 */
package com.tellania.activity;

import android.content.Intent;
import android.view.View;

import com.tellania.activity.biz.BizHomeActivity;
import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.entity.UserEntity;

class MineEntryClickListener implements View.OnClickListener {

    final MineFragment fragment;
    private final UserEntity user;

    MineEntryClickListener(final MineFragment fragment, final UserEntity user) {
        this.fragment = fragment;
        this.user = user;
    }


    @Override
    public void onClick(final View view) {
        if (this.user.getUserType() == 3) {
            Intent intent = new Intent(this.fragment.activity, BizHomeActivity.class);
            this.fragment.activity.startActivity(intent);
        } else {
            Intent intent = new Intent(this.fragment.activity, ModelHomeActivity.class);
            this.fragment.activity.startActivity(intent);
        }
    }
}
