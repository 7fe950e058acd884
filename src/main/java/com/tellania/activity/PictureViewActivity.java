/*
 * Shows a full-screen pager over photos passed in the intent, opened at a given position. A header
 * button deletes the current photo after confirmation. The delete request is for a model or a
 * cameraman photo, chosen by the current user's type. On success the photo is removed from the
 * list shared with the pager adapter and the pages are rebuilt. If a deletion was confirmed,
 * leaving by back or by deleting the last photo returns the remaining list as "photoListKey" with
 * RESULT_OK. A static instance, set while the activity lives, lets other classes reach its
 * position, save button and extras.
 */
package com.tellania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.DeleteCameramanPhotoRequest;
import com.tellania.api.request.DeleteModelPhotoRequest;
import com.tellania.application.MMApplication;
import com.tellania.customview.HeaderView;
import com.tellania.customview.MyViewPager;
import com.tellania.dialog.ConfirmDialog;
import com.tellania.entity.ImageEntity;
import com.tellania.photo.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

import net.ralrodex.frameworks.http.AsyncHttpHandler;

public class PictureViewActivity extends BaseActivity implements HeaderView.HeaderListener {
    /**
     * Set in initViews and cleared in onDestroy.
     */
    public static PictureViewActivity instance = null;

    private ArrayList<ImageEntity> photos;
    private int initialPosition;
    private HeaderView headerView;
    private int userType;
    private String ownerId;
    /**
     * True only when the intent carries "userKeyIDKey"; passed to every page fragment.
     */
    private boolean isOwnerView;
    /**
     * Set on confirm; decides whether a result list is returned on exit.
     */
    private boolean photosChanged = false;
    MyViewPager pager;
    TextView pageNumberText;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Index of the page shown. The same index picks the photo to delete and the one to remove.
     */
    int currentPosition;
    ImageButton saveButton;

    //图片extras的存储
    private HashMap<String, String> extras = new HashMap<String, String>();

    public int getCurrentPosition() {
        return currentPosition;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public ImageButton getSaveButton() {
        return saveButton;
    }

    public HeaderView getHeaderView() {
        return headerView;
    }

    public void setHeaderView(HeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.picture_viewer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void initViews() {
        instance = this;
        //viewPager 来左右滑动图片
        pager = (MyViewPager) this.findViewById(R.id.pager);
        saveButton = (ImageButton) this.findViewById(R.id.save_image);
        //"1/N" N为图片数量 1..N
        pageNumberText = (TextView) this.findViewById(R.id.picture_number);

        this.headerView = (HeaderView) this.findViewById(R.id.headerView);
        this.headerView.setLeftImage(R.drawable.back_btn);
        this.headerView.setHeaderListener(this);
        //清除图片条件删除所选的照片
        this.headerView.setRightImage(R.xml.clean_condition_selector);
        // Both branches yield the same value. A non-null owner id marks this as the owner's
        // gallery.
        ownerId = getIntent().getStringExtra("userKeyIDKey") == null ? null : getIntent().getStringExtra("userKeyIDKey");
        if (ownerId != null) {
            isOwnerView = true;
            // userType is only set here. Without an owner id it stays 0, and onConfirm sends no
            // request.
            userType = MMApplication.getInstance().getCurrentUser().getUserType();
        } else {
            isOwnerView = false;
        }
        initialPosition = getIntent().getIntExtra("PicturePositionKey", 0);
        photos = getIntent().getParcelableArrayListExtra("PictureUrlsKey");
        // A first entry with no id is dropped and the start position shifts back by one, so
        // position 3 becomes 2. photos must hold at least one entry.
        if (photos.get(0).getId() == null) {
            photos.remove(0);
            initialPosition--;//避免出现添加照片界面
        }
        this.refreshPager();
        // refreshPager moved to currentPosition, still 0 at this point; this line moves to the
        // requested page.
        pager.setCurrentItem(initialPosition);
        currentPosition = initialPosition;
    }

    @Override
    public void onLeftClick() {
        this.onBackPressed();

    }

    @Override
    public void onRightClick() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setListener(this);
        confirmDialog.showTwoButtons(getString(R.string.delete_photo));
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        super.onConfirm(dialog);
        // Type 1 deletes a model photo and type 2 a cameraman photo; other types send nothing.
        if (this.userType == 1) {
            this.deleteModelPhoto();
        } else if (this.userType == 2) {
            this.deleteCameramanPhoto();
        }
        // Set when the request is sent, before any response arrives.
        photosChanged = true;
    }

    private void deleteModelPhoto() {
        DeleteModelPhotoRequest request = new DeleteModelPhotoRequest();
        request.setManager(this);
        CommonParams params = AppHelper.buildUserParams();
        params.putParam("modelphoto.model_id", ownerId);
        // Clamps a position equal to the list size to the last index, so 5 with 5 photos becomes
        // 4.
        currentPosition = currentPosition == photos.size() ? currentPosition - 1 : currentPosition;
        params.putParam("modelPhotoIdArr", photos.get(currentPosition).getId());
        this.getRequestManager().post(request.getUrl(), params, request);
    }

    private void deleteCameramanPhoto() {
        DeleteCameramanPhotoRequest request = new DeleteCameramanPhotoRequest();
        request.setManager(this);
        CommonParams params = AppHelper.buildUserParams();
        params.putParam("cameramanphoto.cameraman_id", ownerId);
        currentPosition = currentPosition == photos.size() ? currentPosition - 1 : currentPosition;
        params.putParam("cameramanPhotoIdArr", photos.get(currentPosition).getId());
        this.getRequestManager().post(request.getUrl(), params, request);
    }

    @Override
    protected void onRequestSuccess(AsyncHttpHandler httpHandler, PagedResponse response) {
        super.onRequestSuccess(httpHandler, response);
        // Removes the photo sent for deletion. The adapter holds this same list, so its count
        // drops too.
        photos.remove(currentPosition);
        // Steps back one page without going below 0; after deleting page 2, page 1 is shown.
        currentPosition = currentPosition - 1 < 0 ? 0 : currentPosition - 1;
        // Last photo gone: the activity closes, returning the empty list when photosChanged is
        // set.
        if (photos.size() == 0) {
            if (photosChanged) {
                Intent intent = getIntent();
                intent.putExtra("photoListKey", photos);
                this.setResult(RESULT_OK, intent);
            }
            this.finish();
        } else {
            this.refreshPager();
        }
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.picture_page);
    }

    @Override
    public int getNetworkStatus() {
        return 0;
    }

    /*
     * 刷新图片位置
     * */
    private void refreshPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), photos, (this.isOwnerView));
            pager.setAdapter(pagerAdapter);
        } else {
            this.pagerAdapter.notifyDataSetChanged();
        }

        // The counter is reset to page 1 of the new count.
        String title = getString(R.string.picture_number, 1, pager.getAdapter().getCount());
        pageNumberText.setText(title);
        // A new page listener is set on every refresh.
        pager.setOnPageChangeListener(new PicturePageListener(this));
        pager.setCurrentItem(currentPosition);
    }

    //传递所有的图片路径到ImagePagerAdapter中
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<ImageEntity> photos;
        private boolean isOwner;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<ImageEntity> photos, boolean isOwner) {
            super(fm);
            this.photos = photos;
            this.isOwner = isOwner;
        }

        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment gets the photo URL, the owner flag and its own index.
            return ImageDetailFragment.newInstance(photos.get(position).getUrl(), isOwner, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a removed photo's
            // page is not kept.
            return POSITION_NONE;
        }

    }

    @Override
    public void onBackPressed() {
        if (photosChanged) {
            // The launching intent is reused as the result, with the remaining list added.
            Intent intent = getIntent();
            intent.putExtra("photoListKey", photos);
            this.setResult(RESULT_OK, intent);
        }
        this.finish();
    }


}
