/*
 * Generic single-field text entry screen. The starting intent's extras set the title, line count,
 * hint, starting text and maximum length, and the header's right button returns the trimmed text
 * under InputResultKey with RESULT_OK.
 */
package com.tellania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.widget.EditText;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.HeaderView;

public class InputActivity extends BaseActivity implements HeaderView.HeaderListener {
    
    private EditText contentEdit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_activity);
    }
    
    @Override
    public String getTitleText() {
        return getString(R.string.input_page);
    }

    @Override
    public void initViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
        headerView.setRightText(R.string.ok);
        headerView.showBackButton();
        headerView.setHeaderListener(this);
        // Callers must always start this screen with extras, and the title is taken from
        // InputTitleKey.
        Bundle extras = getIntent().getExtras();
        headerView.setTitle(extras.getString("InputTitleKey"));
        contentEdit = (EditText) findViewById(R.id.content_edit);
        // A count above 1 gives a left-aligned field of that many lines, so 4 shows four lines. A
        // count of 1 or less keeps the layout's own setting, and a missing key makes the field
        // single-line.
        if(extras.containsKey("InputLineKey")) {
            int line = extras.getInt("InputLineKey");
            if (line > 1) {
                contentEdit.setLines(line);
                contentEdit.setGravity(Gravity.LEFT);
            }
        } else {
            contentEdit.setSingleLine();
        }
        if(extras.containsKey("InputHintKey")) {
            contentEdit.setHint(extras.getString("InputHintKey"));
        }
        if(extras.containsKey("InputDefaultValueKey")) {
            String content = extras.getString("InputDefaultValueKey");
            contentEdit.setText(content);
            if (content != null) {
                // Puts the cursor after the prefilled text.
                contentEdit.setSelection(content.length());
            }
        }
        if(extras.containsKey("MaxLengthKey")) {
            int length = extras.getInt("MaxLengthKey");
            // Caps the typed length at the given count. Without the key, no cap is set here.
            contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
        }
    }

    @Override
    public void onLeftClick() {
        
    }

    @Override
    public void onRightClick() {
        // The starting intent is reused as the result, so its original extras go back along with
        // InputResultKey.
        Intent intent = getIntent();
        intent.putExtra("InputResultKey", contentEdit.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

	@Override
	public int getNetworkStatus() {
		return 0;
	}
}
