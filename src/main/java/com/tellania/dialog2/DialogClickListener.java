/*
 * Handles every button click for one BaseAlertDialog: it drops the clicked dialog from the shared
 * registry, then calls the owner's listener, if one is set, with onNegative or onPositive and the
 * owner's target.
 */
package com.tellania.dialog2;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

	final BaseAlertDialog owner;

	DialogClickListener(BaseAlertDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		for (int i = 0; i < BaseAlertDialog.dialogRegistry.size(); i++) {
			if (BaseAlertDialog.dialogRegistry.get(i).getDialog() == dialog) {
				BaseAlertDialog.dialogRegistry.remove(i);
				break;
			}
		}
		
		// Any other button, such as neutral, only removes the registry entry.
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			if (owner.listener != null) {
				owner.listener.onNegative(owner.target);
			}
		} else if (which == DialogInterface.BUTTON_POSITIVE) {
			if (owner.listener != null) {
				owner.listener.onPositive(owner.target);
			}
		}
	}

}
