/*
 * A display row with a title, content text, a next arrow and a divider line. The setters find
 * their views in the inflated layout by id on each call.
 */
package com.tellania.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellania.R;

public class ShowInfoItemView extends LinearLayout {

    /**
     * Used only to resolve string resources in setContent(int).
     */
    private Context context;

    public ShowInfoItemView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ShowInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        this.context = context;
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.show_info_item_view, this);
    }
    
    public void setTitle(int resId) {
        TextView txt = (TextView) findViewById(R.id.item_title_txt);
        txt.setText(resId);
    }

    public void setContent(String content) {
        TextView txt = (TextView) findViewById(R.id.item_content_txt);
        txt.setText(content);
    }

    /**
     * Resolves the resource to a string and passes it to setContent(String).
     */
    public void setContent(int resId) {
        setContent(context.getString(resId));
    }
    
    public void setNextVisible(boolean visible) {
        View nextImg = findViewById(R.id.next_img);
        // The arrow uses INVISIBLE and keeps its space, while the line below uses GONE and
        // collapses.
        nextImg.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
    
    public void setLineVisible(boolean visible) {
        View nextImg = findViewById(R.id.line_img);
        nextImg.setVisibility(visible ? VISIBLE : GONE);
    }
}
