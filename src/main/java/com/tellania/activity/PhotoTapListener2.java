/*
 * Handles taps on a full-screen photo. When the fragment's isSelf flag is set, a tap toggles the
 * viewer's header bar between visible and gone; otherwise a tap closes the viewer. The fragment
 * must sit inside PictureViewActivity, since its activity is cast to that type.
 */
package com.tellania.activity;

import android.view.View;

import com.tellania.chat.view.photoview.PhotoViewAttacher;

class PhotoTapListener2 implements PhotoViewAttacher.OnViewTapListener {

    final ImageDetailFragment fragment;

    PhotoTapListener2(final ImageDetailFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onViewTap(final View view, final float x, final float y) {
        if (this.fragment.isSelf) {
            // Only GONE counts as hidden, so a header that is INVISIBLE is treated as shown and
            // the tap sets it to GONE.
            if (((PictureViewActivity) this.fragment.getActivity()).getHeaderView().getVisibility() == View.GONE) {
                ((PictureViewActivity) this.fragment.getActivity()).getHeaderView().setVisibility(View.VISIBLE);
            } else {
                ((PictureViewActivity) this.fragment.getActivity()).getHeaderView().setVisibility(View.GONE);
            }
        } else {
            this.fragment.getActivity().finish();
        }
    }
}
