/*
 * Handles taps on rows of ModelCardAdapter, with the row position taken from the view's tag. In
 * selectable mode, a tap on the item layout toggles that user in the adapter's pendingMap, which
 * maps uid to position, and swaps the switch icon. A tap on the avatar opens the user's home page
 * and passes whether the uid is in checkedMap.
 */
package com.tellania.activity.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.tellania.R;
import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.entity.UserEntity;

import java.util.HashMap;

class GroupGridClickListener implements View.OnClickListener{

    final ModelCardAdapter adapter;

    GroupGridClickListener(ModelCardAdapter modelCardAdapter){
        adapter = modelCardAdapter;
    }

    @Override
    public void onClick(View v) {
        UserEntity user;
        int position = Integer.parseInt(v.getTag().toString());
        user = adapter.models.get(position);
        if (v.getId() == R.id.item_layout && adapter.selectable){
            // pendingMap is created on the first selection tap.
            if (adapter.pendingMap == null){
                adapter.pendingMap = new HashMap<String, Integer>();
            }
            ImageView imgSwitch = (ImageView) v.findViewById(R.id.switch_img);
            String userId = user.getUid();
            // A uid present in the map means selected, so a second tap removes it and shows the
            // off icon.
            if (adapter.pendingMap.containsKey(userId)){
                imgSwitch.setImageResource(R.drawable.select_off);
                adapter.pendingMap.remove(userId);
            } else {
                imgSwitch.setImageResource(R.drawable.select_on);
                adapter.pendingMap.put(userId, position);
            }
        } else if (v.getId() == R.id.avatar_img){
            Intent intent = new Intent(adapter.context, ModelHomeActivity.class);
            intent.putExtra("userTypeKey", 1);
            intent.putExtra("userIDKey", user.getUid());
            // A null checkedMap counts as not in the group.
            boolean inGroup = adapter.checkedMap != null && adapter.checkedMap.containsKey(user.getUid());
            intent.putExtra("InGroupKey", inGroup);
            adapter.context.startActivity(intent);
        }
    }
}
