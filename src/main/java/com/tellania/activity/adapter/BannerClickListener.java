/*
 * Opens the target of a tapped banner in SquareListAdapter. The banner index comes from the
 * clicked view's tag. The banner's direct type picks the screen and the extras for an intent,
 * which is started on the adapter's context.
 */
package com.tellania.activity.adapter;

import android.content.Intent;
import android.view.View;

import com.tellania.activity.WebViewActivity;
import com.tellania.activity.biz.BizHomeActivity;
import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.entity.BannerEntity;

class BannerClickListener implements View.OnClickListener{

    final SquareListAdapter adapter;

    BannerClickListener(SquareListAdapter squareListAdapter){
        adapter = squareListAdapter;
    }

    @Override
    public void onClick(View v) {
        BannerEntity banner;
        // The tag holds the banner index as text; a missing tag or a non-numeric one throws.
        int i = Integer.parseInt(v.getTag().toString());

        banner = adapter.bannerList.get(i);
        Intent intent = new Intent();
        // Type 0 opens a web page with the banner's URL and title. Types 1 and 2 open
        // ModelHomeActivity with user type 1 or 2. Type 3 opens BizHomeActivity. Any other type
        // returns without starting anything.
        switch (banner.getDirectType()){
            case 0:
                intent.setClass(adapter.context, WebViewActivity.class);
                intent.putExtra("WebUrlKey", banner.getTaggedDirectUrl());
                intent.putExtra("WebTitleKey", banner.getTitle());
                break;
            case 1:
                intent.setClass(adapter.context, ModelHomeActivity.class);
                intent.putExtra("userTypeKey", 1);
                intent.putExtra("userIDKey", banner.getDirectId());
                break;
            case 2:
                intent.setClass(adapter.context, ModelHomeActivity.class);
                intent.putExtra("userTypeKey", 2);
                intent.putExtra("userIDKey", banner.getDirectId());
                break;
            case 3:
                intent.setClass(adapter.context, BizHomeActivity.class);
                intent.putExtra("userIDKey", banner.getDirectId());
                break;
            default:
                return;
        }
        adapter.context.startActivity(intent);
    }
}
