/*
 * Shows centred, long-duration toasts with a custom layout built on the application context.
 * showMessage and showResource reuse one static instance, which is created on first use. Each call
 * only replaces that instance's text and shows it again.
 */
package com.tellania.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.application.MMApplication;

public class MessageToast extends Toast {
	/**
	 * Shared by all calls; if it is set back to null, the next message builds a new toast.
	 */
	public static MessageToast current = null;

	private TextView messageView;
	public MessageToast() {
		super(MMApplication.getInstance());
		View layout = LayoutInflater.from(MMApplication.getInstance()).inflate(R.layout.my_toast, null);
		messageView = (TextView) layout.findViewById(R.id.content);
		setView(layout);
		setGravity(Gravity.CENTER, 0, 0);
		setDuration(LENGTH_LONG);
	}
	public static void showResource(int id) {
		showMessage(MMApplication.getInstance().getString(id));
	}
	public static void showMessage(String message) {
		if (current == null) {
			current = new MessageToast();
		}

		current.messageView.setText(message);
		current.show();
	}
}
