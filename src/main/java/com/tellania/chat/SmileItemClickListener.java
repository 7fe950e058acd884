/*
 * Handles a tap on an emoji grid cell. When the voice button is not visible, a normal cell's name
 * is looked up as a public static field of SmileUtils by reflection and that field's string is
 * appended as emoji text; the delete cell removes the emoji or character just before the cursor.
 * When the voice button is visible, the tap changes nothing.
 */
package com.tellania.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.tellania.chat.util.SmileUtils;

import java.lang.reflect.Field;

class SmileItemClickListener implements AdapterView.OnItemClickListener
{
    private final SmileGridAdapter adapter;
    final ChatActivity activity;

    SmileItemClickListener(ChatActivity activity, SmileGridAdapter adapter)
    {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String name = adapter.getItem(position);
        try
        {
            if (activity.voiceButton.getVisibility() != View.VISIBLE)
            {
                if (name != "delete_expression")
                { // 不是删除键，显示表情
                    // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                    Class clz = Class.forName("com.tellania.chat.util.SmileUtils");
                    // The grid item name must match a public field name in SmileUtils; getField
                    // throws otherwise, and the catch below drops the tap before anything is
                    // appended.
                    Field field = clz.getField(name);
                    activity.editText.append(SmileUtils.getSmiledText(activity, (String) field.get(null)));
                } else
                { // 删除文字或者表情
                    if (!TextUtils.isEmpty(activity.editText.getText()))
                    {

                        int selectionStart = activity.editText.getSelectionStart();// 获取光标的位置
                        // A cursor at 0 has nothing before it, so nothing is deleted.
                        if (selectionStart > 0)
                        {
                            String body = activity.editText.getText().toString().substring(0, selectionStart);
                            // The last "[" before the cursor marks where a bracketed emoji code
                            // may start; if the text from there to the cursor is a known key it is
                            // deleted whole, else only one character goes. E.g. "hi[ab]" with the
                            // cursor at 6 deletes "[ab]" if it is a key, otherwise just "]".
                            int tempStart = body.lastIndexOf("[");// 获取最后一个表情的位置
                            int tempEnd = selectionStart;
                            if (tempStart != -1)
                            {
                                CharSequence cs = body.substring(tempStart, tempEnd);
                                if (SmileUtils.containsKey(cs.toString()))
                                    activity.editText.getEditableText().delete(tempStart, tempEnd);
                                else
                                    activity.editText.getEditableText().delete(tempEnd - 1, tempEnd);
                            } else
                            {
                                // With no "[" before the cursor, only the single character just
                                // before it is removed.
                                activity.editText.getEditableText().delete(tempEnd - 1, tempEnd);
                            }
                        }

                    }
                }
            }
        } catch (Exception e)
        {
        }

    }
}
