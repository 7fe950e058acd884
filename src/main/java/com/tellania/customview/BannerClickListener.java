/*
 * Turns a banner tap into navigation: the BannerEntity tagged on the clicked view picks, by its
 * direct type, a web page, a model home screen or a business home screen, and the banner view's
 * context starts it.
 */
package com.tellania.customview;

import android.content.Intent;
import android.view.View;

import com.tellania.activity.WebViewActivity;
import com.tellania.activity.biz.BizHomeActivity;
import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.entity.BannerEntity;

class BannerClickListener implements View.OnClickListener{
	final BannerView bannerView;

	BannerClickListener(final BannerView bannerView) {
		this.bannerView = bannerView;
	}
	@Override
	public void onClick(View v) {
		// The view's tag must hold a BannerEntity; with a null tag the call to getDirectType
		// throws NullPointerException.
		BannerEntity banner = (BannerEntity) v.getTag();
		Intent intent = new Intent();
		switch (banner.getDirectType()) {
		case 0:
			// 0:链接跳转到网页
			intent.setClass(bannerView.context, WebViewActivity.class);
			intent.putExtra("WebUrlKey", banner.getTaggedDirectUrl());
			intent.putExtra("WebTitleKey", banner.getTitle());
			break;
		case 1:
			// Types 1 and 2 open the same screen and differ only in the userTypeKey extra they
			// pass.
			intent.setClass(bannerView.context, ModelHomeActivity.class);
			intent.putExtra("userTypeKey", 1);
			intent.putExtra("userIDKey", banner.getDirectId());
			break;
		case 2:
			intent.setClass(bannerView.context, ModelHomeActivity.class);
			intent.putExtra("userTypeKey", 2);
			intent.putExtra("userIDKey", banner.getDirectId());
			break;
		case 3:
			// 3:以商家户ID跳转
			intent.setClass(bannerView.context, BizHomeActivity.class);
			intent.putExtra("userIDKey", banner.getDirectId());
			break;
		// Any other type, such as 4, returns before startActivity, so the tap does nothing.
		default:
			return;
		}
		bannerView.context.startActivity(intent);
	}
}
