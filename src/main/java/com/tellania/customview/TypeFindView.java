/*
 * Shows a row of selectable type labels and keeps a caller-owned list of selected types in step
 * with taps. setList builds one TextView per type, treats the first entry as the all option, and
 * marks a label selected when the selected list contains its type. TypeClickListener edits that
 * same list in place and then tells FindFragment to reset its paging. setList must run before any
 * tap, because the listener uses the lists and the all label that it stores.
 */
package com.tellania.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.FindFragment;
import com.tellania.entity.CommonTypeEntity;

import java.util.List;

/**
 * 找一找人模块功能中显示不同类型的自定义view
 *
 */
public class TypeFindView extends LinearLayout {

    private LinearLayout container;
    /**
     * The label for the first list entry, kept so taps on other labels can select or clear it.
     */
    private TextView allTextView;
    private LinearLayout.LayoutParams itemParams;
    private int paddingH, paddingV;
    /**
     * selectedList is the list object passed in by the caller, and every click changes it
     * directly.
     */
    private List<CommonTypeEntity> typeList, selectedList;
    private Context context;

    public TypeFindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.type_item, this);
        container = (LinearLayout) findViewById(R.id.typeLayout);
        // All labels share one LayoutParams with the same margin on every side.
        itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int margin = (int) context.getResources().getDimension(R.dimen.type_view_margin);
        paddingH = (int) context.getResources().getDimension(R.dimen.type_view_padding_h);
        paddingV = (int) context.getResources().getDimension(R.dimen.type_view_padding_v);
        itemParams.setMargins(margin, margin, margin, margin);
    }

    /**
     * 设置视图显示的各种类型
     */
    public void setList(List<CommonTypeEntity> list, List<CommonTypeEntity> selectList) {
        selectedList = selectList;
        typeList = list;
        // Earlier labels are removed, so calling setList again replaces the whole row.
        container.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // Index 0 is the all option and shows the all string instead of the entity's name.
            if (i == 0) {
                //表示全部
                allTextView = new TextView(context);
                allTextView.setLayoutParams(itemParams);
                allTextView.setBackgroundResource(R.drawable.type_selector);
                allTextView.setPadding(paddingH, paddingV, paddingH, paddingV);
                allTextView.setText(R.string.all);
                allTextView.setTextSize(10);
                container.addView(allTextView);
                allTextView.setTag(list.get(i));
                // contains compares with CommonTypeEntity.equals, so selection matching depends on
                // that method.
                if (selectList.contains(list.get(i))) {
                    allTextView.setSelected(true);//选中状态
                    allTextView.setTextColor(Color.WHITE);
                } else {
                    allTextView.setSelected(false);//未选中状态
                    allTextView.setTextColor(context.getResources().getColor(R.color.violet_color));
                }
                allTextView.setOnClickListener(new TypeClickListener());
            } else {
                TextView textView = new TextView(context);
                textView.setLayoutParams(itemParams);
                textView.setText(list.get(i).getName());
                textView.setTextSize(10);
                textView.setBackgroundResource(R.drawable.type_selector);
                if (selectList.contains(list.get(i))) {
                    //选中状态
                    textView.setTextColor(Color.WHITE);
                    textView.setSelected(true);
                } else {
                    //未选中状态
                    textView.setTextColor(context.getResources().getColor(R.color.violet_color));
                    textView.setSelected(false);
                }
                textView.setTag(list.get(i));
                textView.setPadding(paddingH, paddingV, paddingH, paddingV);
                textView.setOnClickListener(new TypeClickListener());
                container.addView(textView);

            }
        }
    }

    private class TypeClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The type entity stored as the tag identifies which type the tapped label stands for.
            CommonTypeEntity constant = (CommonTypeEntity) v.getTag();
            TextView textView = (TextView) v;
            // An entity with a null name is handled as the all option.
            if (constant.getName() == null) {
                //表示点击了全部按钮
                //之前已经选择了本身
                if (selectedList.size() != 0 || !selectedList.contains(typeList.get(0))) {
                    //移除所有选中项
                    selectedList.clear();
                    // After this the selected list holds only the all entry. Every label is then
                    // cleared and only the tapped one is highlighted.
                    selectedList.add(typeList.get(0));
                    //遍历所有项，取消选中并恢复文字颜色
                    for (int i = 0; i < container.getChildCount(); i++) {
                        TextView view = (TextView) container.getChildAt(i);
                        view.setSelected(false);
                        view.setTextColor(context.getResources().getColor(R.color.violet_color));
                    }
                    textView.setSelected(true);
                    textView.setTextColor(Color.WHITE);
                } else {
                    //没做任何操作无需刷新数据
                    return;
                }
            } else {
                //表示点击了其他按钮
                //之前已经选择了
                if (selectedList.contains(constant)) {
                    //更改状态，移除已经选择的项
                    selectedList.remove(constant);
                    //此时防止出现没有选择项  默认选择本身
                    if (selectedList.isEmpty()) {
                        // Removing the last selected type falls back to all, so the list is never
                        // left empty. With only B selected, tapping B leaves the all entry
                        // selected and highlighted.
                        selectedList.add(typeList.get(0));
                        allTextView.setSelected(true);
                        allTextView.setTextColor(Color.WHITE);
                    }
                    //底色改变和文字颜色
                    textView.setSelected(false);
                    textView.setTextColor(context.getResources().getColor(R.color.violet_color));
                } else {
                    //没有选择 先添加
                    selectedList.add(constant);
                    //判断list里面是否有全部选项
                    if (selectedList.contains(typeList.get(0))) {
                        // Adding a specific type removes all, so all and specific types are not
                        // selected together. With only all selected, tapping B leaves just B.
                        selectedList.remove(typeList.get(0));
                    }

                    textView.setSelected(true);
                    textView.setTextColor(Color.WHITE);
                    allTextView.setSelected(false);
                    allTextView.setTextColor(context.getResources().getColor(R.color.violet_color));
                }
            }
            // Reached after each change to the selection. The early return in the all branch skips
            // it.
            FindFragment.getInstance().resetPaging();
        }
    }
}
