/*
 * A labeled row with a title, a content text and a required marker. Each call looks its view up in
 * the inflated layout by id instead of caching it in a field.
 */
package com.tellania.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellania.R;

public class SelectItemView extends RelativeLayout {

    public SelectItemView(Context context) {
        this(context, null);
    }

    public SelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.select_item_view, this);
    }
    
    /**
     * Titles come from string resources, while content is set as a plain string.
     */
    public void setTitle(int resId) {
        TextView txt = (TextView) findViewById(R.id.select_title_txt);
        txt.setText(resId);
    }
    
    public String getTitle() {
        TextView txt = (TextView) findViewById(R.id.select_title_txt);
        return txt.getText().toString();
    }
    
    public void setContent(String content) {
        TextView txt = (TextView) findViewById(R.id.select_content_txt);
        txt.setText(content);
    }

    public String getContent() {
        TextView txt = (TextView) findViewById(R.id.select_content_txt);
        return txt.getText().toString();
    }
    
    /**
     * Returns the same TextView that setContent and getContent read and write.
     */
    public TextView getContentView() {
        return (TextView) findViewById(R.id.select_content_txt);
    }
    
    /**
     * Hiding uses GONE, so the marker gives up its space in the row.
     */
    public void setRequireVisible(boolean visible) {
        View txt = findViewById(R.id.select_require_txt);
        txt.setVisibility(visible ? VISIBLE : GONE);
    }
}
