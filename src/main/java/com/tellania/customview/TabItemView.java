/*
 * A tab item showing an icon and a title. setIcon and setName find their views in the inflated
 * layout by id and set them from resources.
 */
package com.tellania.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellania.R;

/**
 * 带图标和标题的标签项
 *
 */
public class TabItemView extends LinearLayout {

    public TabItemView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor chains here, so every instance inflates its layout before the
     * setters run.
     */
    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.tab_item_view, this);
    }
    
    public void setIcon(int resId) {
        ImageView iconImg = (ImageView) findViewById(R.id.tab_icon_img);
        iconImg.setImageResource(resId);
    }

    public void setName(int resId) {
        TextView nameTxt = (TextView) findViewById(R.id.tab_title_txt);
        nameTxt.setText(resId);
    }
}
