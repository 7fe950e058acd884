/*
 * Sends clicks on the square page to feature screens by view id: creating and listing activities,
 * the vehicle screen, certification and a guide page shown in a web view. Most cases go through
 * AppHelper.openActivity from the fragment's activity. The guide case builds its own intent with a
 * URL and title bundle and starts it from the fragment. Ids without a case do nothing.
 */
package com.tellania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellania.R;
import com.tellania.activity.annouce.CreateActivityActivity;
import com.tellania.activity.annouce.MyActivityActivity;
import com.tellania.activity.biz.BizApproveActivity;
import com.tellania.activity.model.CommonApproveActivity;
import com.tellania.activity.setting.VehicleActivity;
import com.tellania.application.MMApplication;
import com.tellania.photo.AppHelper;

class SquareClickListener implements View.OnClickListener {

    final SquareFragment fragment;

    SquareClickListener(final SquareFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.create_activity_layout:
                AppHelper.openActivity(this.fragment.activity, CreateActivityActivity.class);
                break;

            case R.id.my_activity_layout:
                AppHelper.openActivity(this.fragment.activity, MyActivityActivity.class);
                break;

            case R.id.model_express_layout:
                AppHelper.openActivity(this.fragment.activity, VehicleActivity.class);
                break;
            case R.id.cert_layout:
                // Certification branches on the logged-in user's type: type 3 goes to business
                // approval and all others to common approval. This case needs a current user to be
                // set, because getCurrentUser() is used directly.
                if (MMApplication.getInstance().getCurrentUser().getUserType() == 3) {
                    AppHelper.openActivity(this.fragment.activity, BizApproveActivity.class);
                } else {
                    AppHelper.openActivity(this.fragment.activity, CommonApproveActivity.class);
                }
                break;
            case R.id.guide_layout: {
                Intent webIntnet = new Intent(this.fragment.activity, WebViewActivity.class);
                // The page address and header title travel as extras under WebUrlKey and
                // WebTitleKey in one bundle added to the intent.
                Bundle bundle = new Bundle();
                bundle.putString("WebUrlKey", "http://www.guide-host.example/jsp/mobile/AnnouceIssuerGuide.jsp");
                bundle.putString("WebTitleKey", this.fragment.getString(R.string.biz_guide));
                webIntnet.putExtras(bundle);
                this.fragment.startActivity(webIntnet);
            }
            break;
        }

    }
}
