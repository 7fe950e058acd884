/*
 * Screen where the current user views and submits business certification backed by three document
 * images: a business license, an institution code certificate and a tax certificate. initViews
 * fills in the user's name and avatar and requests the certification detail, whose status decides
 * which panels show. Picking an image starts a chain: compress the file, UploadPreimageRequest for
 * an image key and id, UploadTokenRequest for a token, then QiniuUploader with
 * ApproveCardUploadListener. bizEntity and imagePath carry state between these steps, and the ok
 * button sends UserCertRequest with the three codes.
 */
package com.tellania.activity.biz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import net.ralrodex.frameworks.util.NetworkUtil;
import net.ralrodex.frameworks.util.PreferenceUtil;
import net.ralrodex.frameworks.util.StringUtil;

public class BizApproveActivity extends BaseActivity implements HeaderView.HeaderListener {

    AsyncLoadImageView licenseImage;
    /**
     * Sent as cert_biz; when empty, a first submission stops with biz_app_buss.
     */
    String bizCode;
    /**
     * State of one upload: image key in extra, image id in key and upload token in note; replaced
     * on each preimage reply.
     */
    private TextBundle bizEntity;
    AsyncLoadImageView institutionImage;
    /**
     * Sent as cert_code; when empty, a first submission stops with biz_app_in.
     */
    String institutionCode;
    AsyncLoadImageView taxImage;
    /**
     * Sent as cert_tax; when empty, a first submission stops with biz_app_tax.
     */
    String taxCode;
    /**
     * Created on the first tap of any image slot and then reused; its sample size comes from
     * licenseImage's width for all three slots.
     */
    private PhotoPicker imageChooser;
    /**
     * 0 for the license, 1 for the institution certificate, 2 for the tax certificate; set by
     * onClick.
     */
    int currentImageType;
    private View noAppView;
    private View nowAppView;
    private View successAppView;
    TextView licenseStatus;
    TextView institutionStatus;
    TextView taxStatus;
    private CertInfo authInfo;
    /**
     * 0 not applied, 1 under review, 2 rejected, 3 approved, copied from the detail reply; it
     * stays 0 until that reply arrives.
     */
    private int certStatus;
    /**
     * Set when a camera or album image is picked; a rejected application can be resubmitted only
     * once this is true.
     */
    private boolean hasNewImage = false;
    /**
     * Path of the compressed copy of the latest pick, uploaded once the token reply arrives.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_biz_approve);
    }

    @Override
    public void initViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
        headerView.showBackButton();
        headerView.setHeaderListener(this);
        headerView.setTitle(R.string.biz_approve);
        
        noAppView = findViewById(R.id.no_app);
        nowAppView = findViewById(R.id.now_app);
        successAppView = findViewById(R.id.sucess_app);
        licenseImage = (AsyncLoadImageView) findViewById(R.id.biz_license);
        institutionImage = (AsyncLoadImageView) findViewById(R.id.biz_institution);
        taxImage = (AsyncLoadImageView) findViewById(R.id.biz_tax);
        licenseImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        institutionImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        taxImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        licenseStatus = (TextView) findViewById(R.id.biz_license_statu);
        institutionStatus = (TextView) findViewById(R.id.biz_institution_status);
        taxStatus = (TextView) findViewById(R.id.biz_tax_status);

        TextView nameText = (TextView) findViewById(R.id.biz_name);
        // Requires a logged-in user, as do the avatar lookup below and the submissions in onClick.
        nameText.setText(MMApplication.getInstance().getCurrentUser().getName());

        AsyncLoadImageView bitmapView = (AsyncLoadImageView) findViewById(R.id.biz_photo);
        bitmapView.hideProgressBar();
        bitmapView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bitmapView.setLimitWidth(bitmapView.getLayoutParams().width);
        // The avatar is fetched as a thumbnail sized to the view's layout width and height.
        bitmapView.setImageUrl(AppHelper.buildThumbnailUrl(MMApplication
                .getInstance().getCurrentUser().getAvatar(),
                bitmapView.getLayoutParams().width,
                bitmapView.getLayoutParams().height));
        bitmapView.loadImage();
        
        // The status request runs last, so every view its reply changes has already been found.
        loadCertStatus();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.business_license:
            // All three slots share one picker, created here on first use.
            if (imageChooser == null) {
                imageChooser = new PhotoPicker(this, AppHelper.createScaledImagePath());
                imageChooser.setSampleSize(licenseImage.getLayoutParams().width);
            }
            imageChooser.showConfirmDialog(R.string.import_img_camera,
                    R.string.import_img_albums, R.string.import_img_albums);
            // Records which slot this pick is for; the picked image itself arrives later in
            // onActivityResult.
            currentImageType = 0;
            break;
        case R.id.institution:
            if (imageChooser == null) {
                imageChooser = new PhotoPicker(this, AppHelper.createScaledImagePath());
                imageChooser.setSampleSize(licenseImage.getLayoutParams().width);
            }
            imageChooser.showConfirmDialog(R.string.import_img_camera,
                    R.string.import_img_albums, R.string.import_img_albums);
            currentImageType = 1;
            break;
        case R.id.tax_registration_certificate:
            if (imageChooser == null) {
                imageChooser = new PhotoPicker(this, AppHelper.createScaledImagePath());
                imageChooser.setSampleSize(licenseImage.getLayoutParams().width);
            }
            imageChooser.showConfirmDialog(R.string.import_img_camera,
                    R.string.import_img_albums, R.string.import_img_albums);
            currentImageType = 2;
            break;
        case R.id.ok:
            int status = certStatus;
            // A rejected application (status 2) is resubmitted only after a new image has been
            // picked; without one, biz_app_reason is shown.
            if (status == 2) { // 失败认证是, 应该提交图片..
                if (hasNewImage) {
                    UserCertRequest request = new UserCertRequest();
                    request.setManager(this);
                    CommonParams builder = AppHelper.buildUserParams();
                    builder.putIntParam("user_type", MMApplication.getInstance().getCurrentUser().getUserType());
                    // Empty codes are left out of a resubmission, so only the slots that are set
                    // are sent.
                    if (StringUtil.isNotEmpty(bizCode)) {
                        builder.putParam("cert_biz", bizCode);
                    }
                    if (StringUtil.isNotEmpty(institutionCode)) {
                        builder.putParam("cert_code", institutionCode);
                    }
                    if (StringUtil.isNotEmpty(taxCode)) {
                        builder.putParam("cert_tax", taxCode);
                    }
                    getRequestManager().get(request.getUrl(), builder, request);
                } else {
                    showToast(R.string.biz_app_reason);
                }
            } else {
                int msgRes = 0;
                // Any other status needs all three codes, checked in the order license,
                // institution, tax; for example, with only bizCode set the message is biz_app_in
                // and nothing is sent.
                if (!StringUtil.isNotEmpty(bizCode)) {
                    msgRes = R.string.biz_app_buss;
                } else if (!StringUtil.isNotEmpty(institutionCode)) {
                    msgRes = R.string.biz_app_in;
                } else if (!StringUtil.isNotEmpty(taxCode)) {
                    msgRes = R.string.biz_app_tax;
                }
                if (msgRes != 0) {
                    showToast(msgRes);
                    return;
                }
                UserCertRequest request = new UserCertRequest();
                request.setManager(this);
                CommonParams builder = AppHelper.buildUserParams();
                builder.putIntParam("user_type", MMApplication.getInstance().getCurrentUser().getUserType());
                builder.putParam("cert_biz", bizCode);
                builder.putParam("cert_code", institutionCode);
                builder.putParam("cert_tax", taxCode);
                getRequestManager().get(request.getUrl(), builder, request);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 is the camera and 2 the album. Both compress the image, mark it as new, and start the
        // upload chain with requestUploadPreimage.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1: // photo taken with the camera
                if (imageChooser != null) {
                    showLoading();
                    // imagePath is read later by uploadImage, after the preimage and token
                    // replies.
                    imagePath = AppHelper.compressImageFile(imageChooser.getImagePath());
                    hasNewImage = true;
                    requestUploadPreimage();
                }
                break;
            case 2: // photo picked from the album
                if (imageChooser != null) {
                    List<String> images = data.getStringArrayListExtra("ImageChooseKey");
                    // If no list comes back, nothing happens and no dialog opens.
                    if (images != null) {
                        showLoading();
                        // Only the first chosen image is used.
                        imagePath = AppHelper.compressImageFile(images.get(0));
                        hasNewImage = true;
                        requestUploadPreimage();
                    }
                }
                break;
            default:
                break;
            }
        }
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    protected void onRequestSuccess(AsyncHttpHandler handler, PagedResponse response) {
        // super runs first so that the base LogoutRequest handling still applies.
        super.onRequestSuccess(handler, response);
        if (handler instanceof UploadPreimageRequest) {
            ImageKeyResponse imageKeyResponse = (ImageKeyResponse) response;
            // A fresh bundle for each upload; the image id becomes the upload key in uploadImage.
            bizEntity = new TextBundle();
            bizEntity.setExtra(imageKeyResponse.getImageKey());
            bizEntity.setKey(imageKeyResponse.getImageId());
            requestUploadToken();
        } else if (handler instanceof UploadTokenRequest) {
            TokenResponse tokenResponse = (TokenResponse) response;
            // bizEntity must already exist from the preimage reply, which is why the token is
            // requested only from that branch.
            bizEntity.setNote(tokenResponse.getToken());
            uploadImage(imagePath, bizEntity);
        } else if (handler instanceof UserCertRequest) {
            // After a submission the under-review panel is shown and status 1 is stored, matching
            // case 1 below, without reloading the detail.
            noAppView.setVisibility(View.GONE);
            nowAppView.setVisibility(View.VISIBLE);
            findViewById(R.id.fail_reason_view).setVisibility(View.GONE);
            MMApplication.getInstance().getCurrentUser().setCertStatus(1);
            PreferenceUtil.put("userInfo", "userCertKey", 1);
        } else if (handler instanceof UserCertDetailRequest) {
            ProfileResponse profileResp = (ProfileResponse) response;
            authInfo = profileResp.getProfile();
            // The server status is copied to the current user and to userCertKey in the userInfo
            // preferences before the panels are switched.
            certStatus = authInfo.getCertStatus();
            MMApplication.getInstance().getCurrentUser().setCertStatus(certStatus);
            PreferenceUtil.put("userInfo", "userCertKey", certStatus);
            switch (certStatus) {
            case 0: // not applied yet
                ImageView certImage = (ImageView) findViewById(R.id.cer_status);
                certImage.setImageResource(R.drawable.no_approve);
                noAppView.setVisibility(View.VISIBLE);
                // Placeholder images for the three slots until a document is picked.
                licenseImage.showImageResource(R.drawable.biz_lin);
                institutionImage.showImageResource(R.drawable.biz_code);
                taxImage.showImageResource(R.drawable.biz_lin);
                nowAppView.setVisibility(View.GONE);
                successAppView.setVisibility(View.GONE);
                findViewById(R.id.fail_reason_view).setVisibility(View.GONE);
                break;
            case 1: // under review
                certImage = (ImageView) findViewById(R.id.cer_status);
                certImage.setImageResource(R.drawable.no_approve);
                noAppView.setVisibility(View.GONE);
                nowAppView.setVisibility(View.VISIBLE);
                successAppView.setVisibility(View.GONE);
                findViewById(R.id.fail_reason_view).setVisibility(View.GONE);
                break;
            case 2: // rejected
                certImage = (ImageView) findViewById(R.id.cer_status);
                certImage.setImageResource(R.drawable.no_approve);
                noAppView.setVisibility(View.VISIBLE);
                TextView reasonText = (TextView) findViewById(R.id.fail_reason);
                findViewById(R.id.fail_reason_view).setVisibility(View.VISIBLE);
                // The server's reason is shown in parentheses; a reason of "blurred" displays as
                // "(blurred)".
                reasonText.setText(String.format("(%s)", authInfo.getAuthFailureReason()));
                // Each slot loads the previously submitted image as a thumbnail sized to its own
                // view.
                licenseImage.setLimitWidth(licenseImage.getLayoutParams().width);
                institutionImage.setLimitWidth(institutionImage.getLayoutParams().width);
                taxImage.setLimitWidth(taxImage.getLayoutParams().width);
                licenseImage.setImageUrl(AppHelper.buildThumbnailUrl(
                        authInfo.getCertBizUrl(), licenseImage.getLayoutParams().width, licenseImage.getLayoutParams().height));
                licenseImage.loadImage();
                institutionImage.setImageUrl(AppHelper.buildThumbnailUrl(
                        authInfo.getCertCodeUrl(), institutionImage.getLayoutParams().width, institutionImage.getLayoutParams().height));
                institutionImage.loadImage();
                taxImage.setImageUrl(AppHelper.buildThumbnailUrl(
                        authInfo.getCertTaxUrl(), taxImage.getLayoutParams().width, taxImage.getLayoutParams().height));
                taxImage.loadImage();
                nowAppView.setVisibility(View.GONE);
                successAppView.setVisibility(View.GONE);
                break;
            case 3: // approved
                certImage = (ImageView) findViewById(R.id.cer_status);
                certImage.setImageResource(R.drawable.sucess_app);
                noAppView.setVisibility(View.GONE);
                nowAppView.setVisibility(View.GONE);
                successAppView.setVisibility(View.VISIBLE);
                findViewById(R.id.fail_reason_view).setVisibility(View.GONE);
                break;
            // Any other status leaves the panels as they were.
            default:
                break;
            }
        }
    }

    private void uploadImage(String path, TextBundle entity) {
        // Uploads the file at path using the token kept in note and options carrying the image id
        // as the key; ApproveCardUploadListener receives the outcome.
        new QiniuUploader().upload(path, null, entity.getNote(),
                new ApproveCardUploadListener(this, entity),
                AppHelper.buildUploadOptions(null, entity.getKey()));
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
    }
    
    private void loadCertStatus() {
        UserCertDetailRequest request = new UserCertDetailRequest();
        request.setManager(this);
        CommonParams builder = AppHelper.buildUserParams();
        // Only the user parameters are sent; the reply is handled in the UserCertDetailRequest
        // branch of onRequestSuccess.
        getRequestManager().get(request.getUrl(), builder, request);
    }

    @Override
    public String getTitleText() {
        // Also the analytics page name used in onResume and onPause.
        return getString(R.string.biz_cert_page);
    }

    @Override
    public int getNetworkStatus() {
        // Never returns 2, so with no network this screen shows the toast in BaseActivity.onCreate
        // and closes.
        return !NetworkUtil.isNetworkAvailable(this) ? 1 : 0;
    }
}
