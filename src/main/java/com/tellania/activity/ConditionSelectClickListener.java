/*
 * Single-choice counterpart for the condition list: a tap on a row returns that row's condition to
 * the caller and closes the screen. The activity's own launch intent is reused instead of a fresh
 * one, so any extras it arrived with travel back alongside the chosen condition.
 */
package com.tellania.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.Serializable;

class ConditionSelectClickListener implements View.OnClickListener {

    final UserSearchConditionActivity.ConditionAdapter adapter;
    private final int position;

    ConditionSelectClickListener(final UserSearchConditionActivity.ConditionAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public void onClick(final View view) {
        Intent returnIntent = this.adapter.activity.getIntent();
        returnIntent.putExtra("ModelSearchKey", (Serializable) this.adapter.conditions.get(this.position));
        this.adapter.activity.setResult(Activity.RESULT_OK, returnIntent);
        this.adapter.activity.finish();
    }
}
