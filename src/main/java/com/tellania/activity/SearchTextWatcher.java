/*
 * Shows the clear-text button on the filter screen only while the watched field holds text. Only
 * afterTextChanged acts; the other two callbacks are empty.
 */
package com.tellania.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.tellania.R;

class SearchTextWatcher implements TextWatcher {

    final ModelFilterActivity activity;

    SearchTextWatcher(final ModelFilterActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {

    }


    @Override
    public void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) {

    }


    @Override
    public void afterTextChanged(final Editable text) {
        // isEmpty is true for null and for zero-length text, so both hide the button. The button
        // is looked up by id on every change rather than kept in a field.
        if (TextUtils.isEmpty(text)) {
            this.activity.findViewById(R.id.clean_text).setVisibility(View.GONE);
        } else {
            this.activity.findViewById(R.id.clean_text).setVisibility(View.VISIBLE);
        }
    }
}
