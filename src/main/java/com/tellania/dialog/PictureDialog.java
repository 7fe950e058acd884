/*
 * Offers two text rows, camera and picture. A tap closes the dialog and reports the choice to the
 * PictureListener as an index. setCameraText and setPictureText can replace the row labels.
 */
package com.tellania.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tellania.R;

public class PictureDialog extends Dialog implements View.OnClickListener {
    private TextView pictureView;
    private TextView cameraView;

    private PictureListener listener;

    public static interface PictureListener {
        /**
         * Receives 0 for the camera row and 1 for the picture row.
         */
        public void onPictureChosen(int index);
    }

    public PictureDialog(Activity activity) {
        super(activity, R.style.loading_dialog_bg_style);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.picture_dialog, null);

        cameraView = (TextView) layout.findViewById(R.id.camera);
        pictureView = (TextView) layout.findViewById(R.id.picture);
        cameraView.setOnClickListener(this);
        pictureView.setOnClickListener(this);

        setContentView(layout);
        // Tapping outside closes the dialog without a callback.
        setCanceledOnTouchOutside(true);
    }

    public void setListener(PictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // In both cases the dialog is dismissed before the callback runs; a click on any other
        // view does nothing.
        switch (v.getId()) {
            case R.id.camera:
                dismiss();
                listener.onPictureChosen(0);
                break;
            case R.id.picture:
                dismiss();
                listener.onPictureChosen(1);
                break;
        }
    }

    public void setCameraText(String text) {
        cameraView.setText(text);
    }

    public void setPictureText(String text) {
        pictureView.setText(text);
    }
}
