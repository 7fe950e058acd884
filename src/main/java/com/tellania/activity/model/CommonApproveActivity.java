/*
 * Shows the user's certification status and lets them submit an image for certification. initViews
 * requests the status, and the response switches the layout across statuses 0 to 3, also writing
 * the status to the current user and to preferences. The upload button opens a picker; its result
 * (code 1 from the chooser, code 2 from an image list) is compressed into imagePath and previewed.
 * Confirm then requests a pre-image and a token, and uploads the file through Qiniu with
 * CertUploadCallback. A successful UserCertRequest switches the page to the pending layout and
 * records status 1.
 */
package com.tellania.activity.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.UploadPreimageRequest;
import com.tellania.api.request.UploadTokenRequest;
import com.tellania.api.request.UserCertDetailRequest;
import com.tellania.api.request.UserCertRequest;
import com.tellania.api.response.ImageKeyResponse;
import com.tellania.api.response.ProfileResponse;
import com.tellania.api.response.TokenResponse;
import com.tellania.application.MMApplication;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.customview.HeaderView;
import com.tellania.entity.CertInfo;
import com.tellania.entity.TextBundle;
import com.tellania.photo.AppHelper;
import com.tellania.photo.PhotoPicker;
import com.tellania.qiniu.upload.QiniuUploader;

import java.util.List;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.BitmapUtil;
import net.ralrodex.frameworks.util.NetworkUtil;
import net.ralrodex.frameworks.util.PreferenceUtil;
import net.ralrodex.frameworks.util.StringUtil;

/**
 * 模特与摄影师认证页面
 * 
 * 
 */
public class CommonApproveActivity extends BaseActivity implements View.OnClickListener,
        HeaderView.HeaderListener {

    private HeaderView headerView;
    private AsyncLoadImageView photoView;
    /**
     * Path of the compressed image to submit. Confirm checks that it is non-empty before starting
     * the upload chain.
     */
    private String imagePath;
    private PhotoPicker imageChooser;
    private TextView photoHintView;
    private TextView approveStateView;
    /**
     * Filled in two stages: the pre-image response sets the key and the id, and the token response
     * sets the note. The id becomes the upload key in uploadImage.
     */
    TextBundle uploadInfo;
    private TextView approveStateText;
    private Button uploadButton;
    private Button confirmButton;
    private View noApproveView;
    private View nowApproveView;
    private View successApproveView;
    private CertInfo approveEntity;
    private TextView approveHintView;
    /**
     * Last status from UserCertDetailRequest. Values 0, 1, 2 and 3 each pick a layout in
     * onRequestSuccess.
     */
    private int approveStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.approve_model);
    }

    @Override
    public void initViews() {

        headerView = (HeaderView) findViewById(R.id.headerView);
        headerView.setHeaderListener(this);
        headerView.showBackButton();

        headerView.setTitle(R.string.approve);

        photoView = (AsyncLoadImageView) findViewById(R.id.photo);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoHintView = (TextView) findViewById(R.id.photo_hint);
        approveStateView = (TextView) findViewById(R.id.approve_state);
        // Looked up with the same id as approveStateView, so both fields refer to the same view.
        approveStateText = (TextView) findViewById(R.id.approve_state);
        uploadButton = (Button) findViewById(R.id.upload);
        confirmButton = (Button) findViewById(R.id.ok);
        noApproveView = findViewById(R.id.no_approve);
        nowApproveView = findViewById(R.id.now_approve);
        successApproveView = findViewById(R.id.sucess_approve);
        approveHintView = (TextView) findViewById(R.id.approve_hint);
        uploadButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The status is requested as soon as the views are bound, and the layout is set when the
        // response arrives.
        loadApproveStatus();
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload:
                // The picker is created once, and its sample size is taken from the preview's
                // layout width so decoded bitmaps fit the preview.
                if (imageChooser == null) {
                    imageChooser = new PhotoPicker(this,
                            AppHelper.createScaledImagePath());
                    int px = photoView.getLayoutParams().width;
                    imageChooser.setSampleSize(px);
                }

                imageChooser.showConfirmDialog(R.string.import_img_camera,
                        R.string.import_img_albums, R.string.import_img_albums);
                break;
            case R.id.ok:
                // Without a picked image, Confirm only shows a toast. With one, the pre-image and
                // token responses handled in onRequestSuccess lead to uploadImage.
                if (StringUtil.isNotEmpty(imagePath)) {
                    showLoading();
                    requestUploadPreimage();
                } else {
                    showToast(R.string.app_fail_up);
                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 1 is decoded by the picker itself. Only a non-null bitmap replaces the
                // preview and sets imagePath from the compressed picker file.
                case 1:
                    if (imageChooser != null) {
                        Bitmap bitmap = imageChooser.loadBitmapFromResult(requestCode, resultCode,
                                intent);
                        if (bitmap != null) {
                            photoView.setBackgroundDrawable(null);
                            photoView.showBitmap(null, bitmap);
                            photoHintView.setVisibility(View.GONE);
                            imagePath = AppHelper.compressImageFile(imageChooser.getImagePath());
                        }
                    }
                    break;
                // Code 2 delivers a list of paths, and only the first one is used. It is
                // compressed first, and the preview is then decoded from the compressed file at
                // the preview's width.
                case 2:
                    List<String> images = intent.getStringArrayListExtra("ImageChooseKey");
                    if (images != null) {
                        imagePath = AppHelper.compressImageFile(images.get(0));
                        Bitmap bitmap = BitmapUtil.decodeBitmap(imagePath, photoView
                                .getLayoutParams().width);
                        photoView.setBackgroundDrawable(null);
                        photoView.showBitmap(null, bitmap);
                        photoHintView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onRequestSuccess(AsyncHttpHandler request, PagedResponse response) {
        super.onRequestSuccess(request, response);
        if (request instanceof UploadPreimageRequest) {
            ImageKeyResponse saveResponse = (ImageKeyResponse) response;

            uploadInfo = new TextBundle();
            uploadInfo.setExtra(saveResponse.getImageKey());
            uploadInfo.setKey(saveResponse.getImageId());

            // The token request is sent only after the pre-image response, because uploadImage
            // needs both the image id and the token.
            requestUploadToken();

        } else if (request instanceof UploadTokenRequest) {
            TokenResponse saveResponse = (TokenResponse) response;
            uploadInfo.setNote(saveResponse.getToken());
            // The token is used to authorize the Qiniu upload, and imagePath is read here, so
            // changing the picked image mid-chain uploads the newer file.
            uploadImage(imagePath, uploadInfo.getExtra(), uploadInfo.getNote());

        } else if (request instanceof UserCertRequest) {
            // After a successful UserCertRequest, the page switches to the pending layout and
            // status 1 is written to the current user and to preferences, matching case 1 below.
            dismissLoading();
            noApproveView.setVisibility(View.GONE);
            nowApproveView.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            approveStateText.setText(getString(R.string.now_approve));

            findViewById(R.id.fail_reason).setVisibility(View.GONE);
            MMApplication.getInstance().getCurrentUser().setCertStatus(1);
            PreferenceUtil.put("userInfo",
                    "userCertKey", 1);
        } else if (request instanceof UserCertDetailRequest) {
            ProfileResponse saveResponse = (ProfileResponse) response;
            approveEntity = saveResponse.getProfile();
            // The server status is stored in memory and in preferences before the layout is
            // chosen. An unlisted value still gets stored but changes no views.
            approveStatus = approveEntity.getCertStatus();
            MMApplication.getInstance().getCurrentUser().setCertStatus(approveStatus);
            PreferenceUtil.put("userInfo",
                    "userCertKey", approveStatus);

            switch (approveStatus) {
                case 0:
                    findViewById(R.id.fail_reason).setVisibility(View.GONE);
                    noApproveView.setVisibility(View.VISIBLE);
                    nowApproveView.setVisibility(View.GONE);
                    successApproveView.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    approveHintView.setText(R.string.model_approve_hint_04);
                    approveStateView.setText(R.string.no_approve);
                    break;
                case 1:
                    findViewById(R.id.fail_reason).setVisibility(View.GONE);
                    noApproveView.setVisibility(View.GONE);
                    nowApproveView.setVisibility(View.VISIBLE);
                    successApproveView.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    approveStateView.setText(R.string.now_approve);
                    break;
                // Status 2 shows the failure reason and reloads the previously submitted image as
                // a thumbnail sized to the preview. The upload button is relabelled for re-upload
                // and Confirm stays visible.
                case 2:
                    TextView reasonView = (TextView) findViewById(R.id.fail_reason);
                    reasonView.setVisibility(View.VISIBLE);
                    reasonView.setText(approveEntity.getAuthFailureReason());

                    noApproveView.setVisibility(View.VISIBLE);

                    photoHintView.setVisibility(View.GONE);
                    // The load width is limited to the preview width before the thumbnail URL is
                    // built from the same width and height.
                    photoView.setLimitWidth(photoView.getLayoutParams().width);
                    String url = AppHelper.buildThumbnailUrl(
                            approveEntity.getCertImgUrl(),
                            photoView.getLayoutParams().width,
                            photoView.getLayoutParams().height);
                    photoView.setImageUrl(url);
                    photoView.loadImage();
                    uploadButton.setText(R.string.reupload_card);
                    approveHintView.setText(R.string.remodel_approve_hint_04);
                    nowApproveView.setVisibility(View.GONE);
                    successApproveView.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    approveStateView.setText(R.string.fail_approve);
                    break;
                case 3:
                    findViewById(R.id.fail_reason).setVisibility(View.GONE);
                    noApproveView.setVisibility(View.GONE);
                    nowApproveView.setVisibility(View.GONE);
                    successApproveView.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.GONE);
                    approveStateView.setText(R.string.sucess_approve);
                    break;
            }
        }
    }

    /**
     * The upload key is the image id from uploadInfo, and the token authorizes the request. The
     * result goes to CertUploadCallback.
     */
    private void uploadImage(String path, String imageKey, String imageToken) {
        QiniuUploader uploader = new QiniuUploader();
        uploader.upload(path, null, imageToken, new CertUploadCallback(
                CommonApproveActivity.this), AppHelper.buildUploadOptions(null,
                uploadInfo.getKey()));
    }

    /**
     * 加载认证信息
     */
    private void loadApproveStatus() {
        UserCertDetailRequest request = new UserCertDetailRequest();
        request.setManager(CommonApproveActivity.this);

        CommonParams params = AppHelper.buildUserParams();

        // Sent as a GET with only the common user parameters; the response is handled by the
        // UserCertDetailRequest branch of onRequestSuccess.
        getRequestManager().get(request.getUrl(), params, request);

    }

    @Override
    public String getTitleText() {
        return getString(R.string.model_camera_man_cert_page);
    }

    @Override
    public int getNetworkStatus() {
        // Returns 1 when no network is available and 0 otherwise.
        return !NetworkUtil.isNetworkAvailable(this) ? 1 : 0;
    }

}
