/*
 * Handles a tap on a collection row. In selection mode it flips the entity's isCheck flag and the
 * row checkbox together, keeps CollectionActivity.instance's selected count in step, switches the
 * select-all icon and relabels the delete button. Outside selection mode it opens the user's home
 * screen.
 */
package com.tellania.activity.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.tellania.R;
import com.tellania.activity.CollectionActivity;
import com.tellania.activity.biz.BizHomeActivity;
import com.tellania.activity.model.ModelHomeActivity;

class CollectionItemClickListener implements View.OnClickListener {

  final CollectionAdapter adapter;

  private final CheckBox checkBox;
  private final int position;

  CollectionItemClickListener(CollectionAdapter collectionAdapter, CheckBox checkBox, int position) {
    this.adapter = collectionAdapter;
    this.checkBox = checkBox;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    if (adapter.selectionMode) {
      // The checkbox takes the negated flag before the flag itself is flipped, so both end up
      // equal.
      checkBox.setChecked(!adapter.users.get(position).isCheck());
      adapter.users.get(position).setCheck(!adapter.users.get(position).isCheck());
      if (adapter.users.get(position).isCheck()) {
        // The count moves by one per tap and is never recounted, so it stays right only while
        // every flag change passes through here or the adapter resets it.
        CollectionActivity.instance.setSelectedCount(CollectionActivity.instance.getSelectedCount() + 1);
        // All items selected: show the "select all" icon as checked
        if (CollectionActivity.instance.getSelectedCount() == adapter.users.size()) {
          CollectionActivity.instance.getAllChoose().setCompoundDrawablesWithIntrinsicBounds(
              adapter.context.getResources().getDrawable(
                  R.drawable.pictures_selected), null, null, null);
        }
      } else {
        CollectionActivity.instance.setSelectedCount(CollectionActivity.instance.getSelectedCount() - 1);
        // Any deselection clears both the select-all state and its icon.
        CollectionActivity.instance.getAllChoose().setCompoundDrawablesWithIntrinsicBounds(
            adapter.context.getResources().getDrawable(
                R.drawable.picture_unselected), null, null, null);
        CollectionActivity.instance.setAllChosen(false);
      }
      // The label is the delete string followed by the count in brackets; with 3 selected it ends
      // in "(3)".
      CollectionActivity.instance.getDeleteButton()
          .setText(
              String.format("%s(%d)", adapter.context.getString(R.string.delete),
                  CollectionActivity.instance.getSelectedCount()));
    } else {
      // User type 3 opens BizHomeActivity with the uid, and any other type opens ModelHomeActivity
      // with the uid and the type.
      if (adapter.users.get(position).getUserType() == 3) {
        Intent intent = new Intent(adapter.context, BizHomeActivity.class);
        intent.putExtra("userIDKey",
            adapter.users.get(position).getUid());
        adapter.context.startActivity(intent);
      } else {
        Intent intent = new Intent(adapter.context, ModelHomeActivity.class);
        intent.putExtra("userIDKey",
            adapter.users.get(position).getUid());
        intent.putExtra("userTypeKey",
            adapter.users.get(position).getUserType());
        adapter.context.startActivity(intent);
      }
    }
  }
}
