/*
 * Draws the emoji picker grid: each string item is shown as the app drawable with the same name,
 * and the "delete_expression" item shows the platform delete icon.
 */
package com.tellania.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.tellania.R;

import java.util.List;

/**
 * The emoji grid: each item is a SmileUtils field name drawn with the drawable of that name, and
 * "delete_expression" is the delete key.
 */
class SmileGridAdapter extends ArrayAdapter<String>
{

    SmileGridAdapter(Context context, int textViewResourceId, List<String> objects)
    {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Rows are inflated once and then recycled; the image is set again on every call.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_expression, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        String name = getItem(position);
        if ("delete_expression".equals(name))
        {
            imageView.setImageResource(android.R.drawable.ic_input_delete);
        } else
        {
            // The item must equal a drawable name such as ee_1; getIdentifier looks it up at run
            // time and returns 0 when there is no such drawable.
            imageView.setImageResource(getContext().getResources().getIdentifier(name, "drawable",
                    getContext().getPackageName()));
        }
        return convertView;
    }
}
