/*
 * Handles a tap on an address name by reading the entity the adapter stored in the view's tag and
 * putting it under "AddressKey" in the hosting activity's own intent. It records the entity with
 * AppHelper.saveRecentAddress, then finishes that activity with RESULT_OK and the same intent.
 */
package com.tellania.activity.adapter;

import android.app.Activity;
import android.view.View;

import com.tellania.entity.AddressEntity;
import com.tellania.photo.AppHelper;

class AddressItemClickListener implements View.OnClickListener {

  final AddressAdapter adapter;

  AddressItemClickListener(AddressAdapter addressAdapter) {
    this.adapter = addressAdapter;
  }

  @Override
  public void onClick(View v) {
    AddressEntity selectedAddress = (AddressEntity) v.getTag();
    // The adapter's context must be an Activity or this cast throws.
    Activity activity = (Activity) adapter.context;
    activity.getIntent().putExtra("AddressKey", selectedAddress);
    AppHelper.saveRecentAddress(selectedAddress);

    activity.setResult(Activity.RESULT_OK, activity.getIntent());
    activity.finish();
  }
}
