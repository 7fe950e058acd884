/*
 * A search bar that starts as a tappable placeholder and switches to an editable field with a
 * clear button and a cancel/search button. onClick and afterTextChanged move state between 1 and
 * 2, and reset returns it to 0. The cancel button only reports the current state to its listener,
 * so that listener decides whether the tap means cancel or search.
 */
package com.tellania.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellania.R;

public class SearchBarView extends LinearLayout implements TextWatcher,View.OnClickListener {
    private TextView cancelText,searchText;
    private ImageButton clearButton;
    private View searchTextLayout,searchEdit;
    private EditText inputEdit;
    private int state=0;//0-->initial state //1-->cancel state  2-->search state
    private OnCancelClickListener clickListener;
    private OnSearchListener searchListener;
    private Context context;
    public interface OnSearchListener {
        void onSearch();
    }

    public interface OnCancelClickListener {
        void onCancel(int state);
    }

    public SearchBarView(Context context) {
        super(context);
        init(context);
    }

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Called when the placeholder is tapped and the edit field opens.
     */
    public void setLintener(OnSearchListener searchListener){
        this.searchListener=searchListener;
    }
    /**
     * The listener receives state: 0 before the bar opens, then 1 or 2 depending on whether text
     * is entered.
     */
    public void setClickLintener(OnCancelClickListener cancelClickListener){
        this.clickListener=cancelClickListener;
    }

    /**
     * Both constructors call this, and every other method relies on the views found here.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_bar_layout, this);
        this.context=context;
        cancelText = (TextView) findViewById(R.id.cancle);//取消或者搜索button
        searchTextLayout = findViewById(R.id.search_txt_layout);//未点击之前的搜索框中的显示布局
        searchEdit = findViewById(R.id.search_edit);//点击搜索框之后的可输入框布局
        clearButton = (ImageButton) findViewById(R.id.clear_txt);//点击清除编辑框里面的内容
        searchText = (TextView) findViewById(R.id.search_txt);
        inputEdit = (EditText) findViewById(R.id.search_input);
        clearButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        searchTextLayout.setOnClickListener(this);
        inputEdit.addTextChangedListener(this);

    }

    /**
     * The same string is used as the placeholder text and as the edit field's hint.
     */
    public void setHint(int resId) {
        searchText.setText(resId);
        inputEdit.setHint(resId);
    }

    public String getText(){
        return inputEdit.getText().toString();
    }

    /**
     * 恢复到初始状态0
     */
    public void reset(){
        searchEdit.setVisibility(View.GONE);
        searchTextLayout.setVisibility(View.VISIBLE);
        // Clearing the text triggers afterTextChanged, which sets state to 1, so state must be set
        // to 0 after this line.
        inputEdit.setText("");
        state=0;
        cancelText.setText(R.string.cancel);
        // toggleSoftInput flips the keyboard rather than only hiding it, so whether it closes
        // depends on whether it is showing.
        InputMethodManager manager= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //切换Android输入法窗口
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancle:
                if(clickListener!=null){
                    clickListener.onCancel(state);
                }
                break;
            case R.id.search_txt_layout:
                // Opening the field sets state 1 before the search listener runs, so the listener
                // sees the editing state.
                searchEdit.setVisibility(View.VISIBLE);
                searchTextLayout.setVisibility(View.GONE);
                state=1;
                if(searchListener!=null){
                    searchListener.onSearch();
                }
                // Focus goes to the edit field before the keyboard is toggled, so typing lands
                // there.
                inputEdit.requestFocus();
                  InputMethodManager manager= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                  //切换Android输入法窗口
                 manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.clear_txt:
                // afterTextChanged then hides the clear button and sets state back to 1.
                inputEdit.setText("");
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text turns the button back into cancel; any text turns it into search.
        if(TextUtils.isEmpty(s)){
            clearButton.setVisibility(View.GONE);
            cancelText.setText(R.string.cancel);
            state=1;
        }else{
            clearButton.setVisibility(View.VISIBLE);
            cancelText.setText(R.string.search);
            state=2;
        }
    }
}
