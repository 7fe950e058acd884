/*
 * Builds modal alert dialogs on top of AlertDialog.Builder and keeps every shown dialog in a
 * static registry so they can be dismissed per activity. Callers set button texts, which all route
 * to one shared DialogClickListener, then call show or showDialog. That creates the AlertDialog,
 * makes it non-cancelable, records it and displays it. On a button click the listener removes the
 * entry and forwards the button to the DialogActionListener with the current target, while
 * dismissForActivity closes and drops all entries belonging to one activity.
 */
package com.tellania.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.tellania.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Dialog for all Dialog , its a wrapper for creating Dialog by using
 * AlertDialog.Builder.
 */
public abstract class BaseAlertDialog extends AlertDialog.Builder implements DialogInterface.OnKeyListener {

	public interface DialogActionListener {
		void onPositive(BaseAlertDialog dialog);

		void onNegative(BaseAlertDialog dialog);

	}

	/**
	 * The owning activity; dismissForActivity matches registry entries against it by identity.
	 */
	private BaseActivity activity;
	/**
	 * Shared by all instances; created on first register or when empty, and set back to null once
	 * dismissForActivity empties it.
	 */
	static List<BaseAlertDialog> dialogRegistry;
	DialogActionListener listener;
	/**
	 * Passed to the listener callbacks; it defaults to this dialog and can be replaced through
	 * onPositive.
	 */
	BaseAlertDialog target;
	private int requestCode;

	/**
	 * @see {@link android.app.AlertDialog.Builder#Builder(Context)}
	 * @param context
	 */
	public BaseAlertDialog(Activity context) {
		super(context);
		// Requires a BaseActivity; any other Activity makes this cast throw ClassCastException.
		this.activity = (BaseActivity) context;
		this.target = this;

		// Routes key events through onKey so back, search and menu presses are swallowed.
		this.setOnKeyListener(this);
	}

	public void setPositiveText(String positiveButton) {
		setPositiveButton(positiveButton, clickListener);
	}

	public void setPositiveText(int positiveButtonID) {
		setPositiveButton(positiveButtonID, clickListener);
	}

	public void setNegativeText(String negativeButtonText) {
		setNegativeButton(negativeButtonText, clickListener);
	}

	public void setNegativeText(int negativeButtonID) {
		setNegativeButton(negativeButtonID, clickListener);
	}

	public void onPositive(BaseAlertDialog target) {
		this.target = target;
	}

	public void setListener(DialogActionListener listener) {
		this.listener = listener;
	}

	private DialogInterface.OnClickListener clickListener = new DialogClickListener(this);

	/**
	 * show dialog without DialogActionListener
	 */
	@Override
	public AlertDialog show() {
		return showDialog(null);
	}
	
	/**
	 * actual show dialog
	 * @param listener : DialogActionListener
	 */
	public AlertDialog showDialog(DialogActionListener listener) {
		// Returns null without building anything when the activity is finishing, so callers must
		// check the result.
		if(activity.isFinishing()){
			return null;
		}
		setListener(listener);
		AlertDialog dialog = this.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// Kept so the registry lookups in dismissForActivity and DialogClickListener can match
		// entries by their AlertDialog.
		this.dialog = dialog;
		registerDialog(this);
		dialog.show();
		return dialog;
	}

	private void registerDialog(BaseAlertDialog dialog) {
		if (BaseAlertDialog.dialogRegistry == null
				|| BaseAlertDialog.dialogRegistry.size() == 0) {
			BaseAlertDialog.dialogRegistry = new ArrayList<BaseAlertDialog>();
		}
		BaseAlertDialog.dialogRegistry.add(dialog);
	}

	public static void dismissForActivity(Activity activity) {
		if (dialogRegistry == null || dialogRegistry.size() <= 0) {
			return;
		}
		int count = dialogRegistry.size();
		// Removing an entry shifts later ones down, so i and count step back; with entries A and B
		// both for this activity, removing A at 0 moves B to 0 and the loop checks index 0 again.
		for (int i = 0; i < count; i++) {
			if (dialogRegistry.get(i).activity == activity) {
				AlertDialog dialog = dialogRegistry.get(i).getDialog();
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				dialogRegistry.remove(i);
				i--;
				count--;
			}
		}
		if (dialogRegistry.size() == 0) {
			dialogRegistry = null;
		}
	}

	private AlertDialog dialog;

	public AlertDialog getDialog() {
		return dialog;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	/**
	 * Consuming back as well as search and menu, together with setCancelable(false), leaves the
	 * buttons as the only way for the user to close the dialog.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {

			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return false;
	}
}
