/*
 * Single-line text prompt with a title and cancel and ok buttons; the buttons share
 * InputClickListener, which reads inputEdit and listener directly. The dialog watches its own text
 * and undoes any edit that pushes the GBK byte length past maxLength, showing a toast. Callers set
 * the limit with setMaxLength before showing; the default of zero rejects every non-empty edit.
 */
package com.tellania.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.R;

import java.nio.charset.Charset;

public class InputDialog extends Dialog implements TextWatcher {
    private Activity activity;
    EditText inputEdit;
    InputListener listener;
    private TextView titleText;
    /**
     * Created during field initialisation, so it exists before the constructor body attaches it to
     * both buttons.
     */
    private View.OnClickListener clickListener = new InputClickListener(this);
    private int minLength;
    private int maxLength;

    public InputDialog(Activity activity) {
        super(activity, R.style.loading_dialog_bg_style);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.input_dialog_view, null);
        inputEdit = (EditText) view.findViewById(R.id.input_content_edit);
        inputEdit.addTextChangedListener(this);
        titleText = (TextView) view.findViewById(R.id.input_title_txt);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        Button okBtn = (Button) view.findViewById(R.id.ok_btn);
        cancelBtn.setOnClickListener(clickListener);
        okBtn.setOnClickListener(clickListener);
        setContentView(view);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setTitleResId(int resId) {
        titleText.setText(resId);
    }

    public void setInputHint(String hint) {
        inputEdit.setHint(hint);
    }

    public void setInputText(String content) {
        inputEdit.setText(content);
        // Moves the cursor to the end of non-empty text.
        if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
            Selection.setSelection(inputEdit.getText(), inputEdit.getText().toString().length());
        }
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public void clearInput() {
        inputEdit.setText(null);
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String content = inputEdit.getText().toString();
        // GBK counts an ASCII character as one byte and a Chinese character as two, so the limit
        // is in bytes, not characters.
        if (content.getBytes(Charset.forName("GBK")).length > maxLength) {
            Toast.makeText(activity, R.string.nick_input_count_error, Toast.LENGTH_SHORT).show();
            // Cuts out exactly the inserted range: with maxLength 4, typing "e" after "abcd" gives
            // start 4 and count 1, so "abcde" becomes "abcd"; a longer paste is dropped whole.
            content = content.substring(0, start) + content.substring(start + count);
            // setText calls this method again; if the text was within the limit before the edit,
            // the shortened text passes the check and is left alone.
            inputEdit.setText(content);
            // The cursor returns to where the rejected insertion began.
            Selection.setSelection(inputEdit.getText(), start);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public interface InputListener {
        void onInputConfirmed(InputDialog dialog, String content);
    }
}
