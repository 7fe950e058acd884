/*
 * Collects optional cameraman details and then registers the cameraman. The details are an age
 * picked from a numeric menu, a device name, liked types, a description and photos. Done submits
 * with these details and Skip submits without them. If an avatar path was passed in, the avatar is
 * uploaded first through the pre-image request, token request and Qiniu upload, and
 * UploadResultListener then calls submitRegister. When SaveCameramanRequest succeeds, the returned
 * user becomes the current user, and any chosen photos are uploaded one by one with their image
 * ids joined for submitPhotos.
 */
package com.tellania.activity.cameraman;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellania.R;
import com.tellania.activity.CameraPhotoActivity;
import com.tellania.activity.CommonTypeActivity;
import com.tellania.activity.InputActivity;
import com.tellania.activity.MainActivity;
import com.tellania.activity.account.LoginActivity;
import com.tellania.activity.account.SelectRoleActivity;
import com.tellania.activity.base.BaseActivity;
import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.SaveCameramanPhotoRequest;
import com.tellania.api.request.SaveCameramanRequest;
import com.tellania.api.request.UploadPreimageRequest;
import com.tellania.api.request.UploadTokenRequest;
import com.tellania.api.response.CameramanUserResponse;
import com.tellania.api.response.ImageKeyResponse;
import com.tellania.api.response.TokenResponse;
import com.tellania.application.MMApplication;
import com.tellania.customview.HeaderView;
import com.tellania.customview.SelectItemView;
import com.tellania.dialog.InputDialog;
import com.tellania.dialog.MenuDialog;
import com.tellania.entity.CameraManEntity;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.ImageEntity;
import com.tellania.entity.TextBundle;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;
import com.tellania.qiniu.upload.QiniuUploader;

import java.util.ArrayList;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.StringUtil;

public class RegisterCameraManDetailActivity extends BaseActivity implements InputDialog.InputListener,
        MenuDialog.MenuListener {

    /**
     * Filled from the launching intent in initViews and updated by every editor callback.
     * submitRegister reads its fields when building the request, and UploadResultListener sets its
     * avatar.
     */
    CameraManEntity cameraManEntity;
    private ArrayList<CommonTypeEntity> likeTypes;
    ArrayList<ImageEntity> photos;

    private InputDialog deviceDialog;
    private MenuDialog ageDialog;
    private String[] ageOptions;
    /**
     * Set by onDone or onSkip just before submit. When true, submitRegister leaves out the type,
     * age, device and description parameters.
     */
    private boolean skipDetails = true;
    private String avatarPath;
    /**
     * Static and public, so its value outlives this instance. It becomes 1 when the photo upload
     * chain starts and 2 when the photo save request succeeds or fails.
     */
    public static int submitStep = 0;
    /**
     * Index of the photo whose upload is in progress. UploadResultListener advances it after each
     * upload and calls submitPhotos when it reaches photos.size().
     */
    int photoIndex = 0;
    /**
     * Accumulates uploaded image ids separated by commas, for example "a,b,c" for three photos. It
     * is sent as photoStr by submitPhotos.
     */
    StringBuffer photoUrls = new StringBuffer();
    /**
     * Distinguishes the avatar upload from photo uploads in both the token branch of
     * onRequestSuccess and UploadResultListener. UploadResultListener clears it once the avatar
     * URL comes back.
     */
    boolean avatarUploading = false;
    /**
     * Replaced on each pre-image response. It carries the image key in extra, the image id in key
     * and the upload token in note.
     */
    private TextBundle uploadInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_cameraman_detail_activity);
    }

    @Override
    public void initViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
        headerView.setTitle(R.string.register_cameraman);
        headerView.showBackButton();

        SelectItemView cameraAgeView = (SelectItemView) findViewById(R.id.camera_age_view);
        cameraAgeView.setTitle(R.string.cameraman_age);

        SelectItemView deviceView = (SelectItemView) findViewById(R.id.device_view);
        deviceView.setTitle(R.string.cameraman_device);

        SelectItemView typeView = (SelectItemView) findViewById(R.id.camera_type_view);
        typeView.setTitle(R.string.cameraman_like_type);

        SelectItemView descriptionView = (SelectItemView) findViewById(R.id.description_view);
        descriptionView.setTitle(R.string.person_description);

        SelectItemView photosView = (SelectItemView) findViewById(R.id.photos_view);
        photosView.setTitle(R.string.person_photos);

        // The age menu's items come from here, and onItemSelected parses the chosen string as an
        // int.
        ageOptions = AppHelper.createNumberOptions();

        Bundle bundle = getIntent().getExtras();
        // The previous registration step must supply this entity; later code dereferences it
        // without a null check.
        cameraManEntity = (CameraManEntity) bundle.getSerializable("DetailInfoKey");

        // The avatar path is optional. Without it, submit goes straight to submitRegister.
        if (bundle.containsKey("userAvatarKey"))
            avatarPath = bundle.getString("userAvatarKey");

    }

    public void onEditCameraAge(View view) {
        // The dialog is created once and reused, and its items are reset on every open.
        if (ageDialog == null) {
            ageDialog = new MenuDialog(this, this);
        }
        ageDialog.setItems(ageOptions);
        ageDialog.show();
    }

    public void onEditCameraDevice(View view) {
        if (deviceDialog == null) {
            deviceDialog = new InputDialog(this);
            deviceDialog.setListener(this);
        }
        deviceDialog.setTitleText(((SelectItemView) view).getTitle());
        // Device names are limited to 20 characters, and onInputConfirmed further restricts which
        // characters are allowed.
        deviceDialog.setMaxLength(20);
        deviceDialog.show();
    }

    public void onEditCameraType(View view) {
        Intent intent = new Intent(this, CommonTypeActivity.class);

        // Previously chosen types are passed back only when there are some, so the type picker can
        // preselect them.
        if (likeTypes != null && !likeTypes.isEmpty()) {
            intent.putExtra("CommonTypedKey", likeTypes);
        }
        // CommonTypeActivity's result returns under request code 10, which is handled in
        // onActivityResult.
        intent.putExtra("CommonTypeKey", 3);

        startActivityForResult(intent, 10);
    }

    public void onEditDescription(View view) {
        Intent intent = new Intent(this, InputActivity.class);
        intent.putExtra("InputTitleKey", ((SelectItemView) view).getTitle());
        // The description is limited to 50 characters over 4 lines, and the current text is passed
        // in as the default value. The result returns under request code 9.
        intent.putExtra("MaxLengthKey", 50);
        intent.putExtra("InputLineKey", 4);
        intent.putExtra("InputDefaultValueKey", ((SelectItemView) view).getContent());
        startActivityForResult(intent, 9);
    }

    public void onEditPhotos(View view) {
        Intent intent = new Intent(this, CameraPhotoActivity.class);
        // Previously picked photos are handed back so CameraPhotoActivity can show them. Its
        // result returns under request code 16.
        if (photos != null) {
            intent.putExtra("CameraPhotoKey", photos);
        }
        startActivityForResult(intent, 16);
    }

    public void onDone(View view) {
        skipDetails = false;
        submit();
    }

    public void onSkip(View view) {
        skipDetails = true;
        submit();
    }

    /**
     * Both paths show the same loading message. The avatar path sets avatarUploading first so the
     * token response and the upload callback take the avatar branch.
     */
    private void submit() {
        if (StringUtil.isNotEmpty(avatarPath)) {
            avatarUploading = true;
            showLoading(R.string.registing);
            requestUploadPreimage();
        } else {
            showLoading(R.string.registing);
            submitRegister();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Results are applied only on RESULT_OK. Code 9 is the description, 10 the liked types
            // and 16 the photos.
            if (requestCode == 9) {
                String selected = data.getStringExtra("InputResultKey");
                cameraManEntity.setSummary(selected);
                SelectItemView descriptionView = (SelectItemView) findViewById(R.id.description_view);
                descriptionView.setContent(selected);
            } else if (requestCode == 10) {// CommonType
                likeTypes = data
                        .getParcelableArrayListExtra("CommonTypeKey");
                // The chosen types are combined into one int by AppHelper.sumTypeValues, and that
                // int is later sent as photo_special. An empty selection shows the no_write text
                // instead of names.
                cameraManEntity.setCameraType(AppHelper.sumTypeValues(likeTypes));
                SelectItemView typeView = (SelectItemView) findViewById(R.id.camera_type_view);
                typeView.setContent(likeTypes.size() == 0 ? getString(R.string.no_write)
                        : AppHelper.joinTypeNames(likeTypes));
            } else if (requestCode == 16) {
                ArrayList<ImageEntity> imgArr = data
                        .getParcelableArrayListExtra("CameraPhotoKey");
                if (imgArr != null) {
                    photos = data.getParcelableArrayListExtra("CameraPhotoKey");
                    // When the first entry has no URL, the label counts one fewer photo than the
                    // list holds; for example, 4 entries show 3.
                    if (photos.get(0).getUrl() != null) {
                        SelectItemView photosView = (SelectItemView) findViewById(R.id.photos_view);
                        photosView.setContent(String.format(getString(R.string.photo_choosed),
                                photos.size()));
                    } else {
                        SelectItemView photosView = (SelectItemView) findViewById(R.id.photos_view);
                        photosView.setContent(String.format(getString(R.string.photo_choosed),
                                photos.size() - 1));
                    }

                }
            }
        }

    }

    @Override
    public void onInputConfirmed(InputDialog dialog, String value) {
        // An empty value is accepted and clears the device. Otherwise only letters, digits,
        // underscore and characters in the CJK ideograph range are allowed, and a rejected value
        // leaves the view and entity unchanged.
        if (StringUtil.isNotEmpty(value)
                && !AppHelper.matchesRegex(value, "^[\u4e00-\u9fa5_a-zA-Z0-9]+$")) {
            showToast(R.string.nick_input_error);
            return;
        }

        ((SelectItemView) findViewById(R.id.device_view)).setContent(value);
        cameraManEntity.setPhotoDevice(value);
    }

    @Override
    public void onItemSelected(MenuDialog dialog, int position, String value) {
        ((SelectItemView) findViewById(R.id.camera_age_view)).setContent(value);
        // Options come from createNumberOptions and are parsed as numbers; a non-numeric option
        // would throw NumberFormatException here.
        cameraManEntity.setPhotoAge(Integer.parseInt(value));
    }

    @Override
    protected void onRequestSuccess(AsyncHttpHandler request, PagedResponse response) {
        super.onRequestSuccess(request, response);
        // Each response type advances a different stage: registration, pre-image, token, then the
        // photo save.
        if (request instanceof SaveCameramanRequest) {
            CameramanUserResponse saveResponse = (CameramanUserResponse) response;
            UserEntity userEntity = saveResponse.getUser();
            // The entity's token is copied onto the returned user before it is stored as the
            // current user and saved.
            userEntity.setToken(cameraManEntity.getToken());
            MMApplication.getInstance().setCurrentUser(userEntity);
            MMApplication.getInstance().updateChatNickAsync(userEntity.getName());
            AppHelper.saveUser(saveResponse.getUser());

            // Earlier role and registration screens are closed, and the main screen reloads its
            // fragments with the new user.
            SelectRoleActivity.finishIfRunning();
            RegisterCameraManActivity.finishExisting();
            LoginActivity.finishIfRunning();
            MainActivity.getInstance().refreshFragments();
            // Photo upload starts only after registration succeeds, beginning at index 0. Its
            // later steps continue through the pre-image and token branches below and through
            // UploadResultListener.
            if (photos != null && !photos.isEmpty()) {
                photoIndex = 0;
                submitStep = 1;
                requestUploadPreimage();
            }
            finish();
        } else if (request instanceof UploadPreimageRequest) {
            ImageKeyResponse saveResponse = (ImageKeyResponse) response;

            // A new bundle is created for each image. The pre-image response supplies the image
            // key and the image id, and the id later becomes the upload key and the value appended
            // to photoUrls.
            uploadInfo = new TextBundle();
            uploadInfo.setExtra(saveResponse.getImageKey());
            uploadInfo.setKey(saveResponse.getImageId());
            requestUploadToken();
        } else if (request instanceof UploadTokenRequest) {
            TokenResponse saveResponse = (TokenResponse) response;
            uploadInfo.setNote(saveResponse.getToken());
            // The same token branch serves both uploads. avatarUploading picks the avatar path,
            // and otherwise the current photo's URL is used as the file to upload.
            if (avatarUploading) {
                uploadAvatar(avatarPath, uploadInfo);
            } else {
                uploadAvatar(photos.get(photoIndex).getUrl(), uploadInfo);
            }

        } else if (request instanceof SaveCameramanPhotoRequest) {
            // Step 2 marks the end of the photo chain. If ModelHomeActivity is open and its user
            // type is 2, it reloads user info.
            submitStep = 2;
            if (ModelHomeActivity.instance != null) {
                if (ModelHomeActivity.instance.getUserType() == 2) {
                    ModelHomeActivity.instance.reloadUserInfo();
                }
            }
        }
    }

    /**
     * The image id stored in key is used as the upload key. The listener receives this same
     * bundle, so it reports this image's id even after the activity's uploadInfo has been
     * replaced.
     */
    private void uploadAvatar(String path, TextBundle uploadInfo) {
        QiniuUploader uploader = new QiniuUploader();
        uploader.upload(path, null, uploadInfo.getNote(), new UploadResultListener(
                RegisterCameraManDetailActivity.this, uploadInfo), AppHelper.buildUploadOptions(
                null,
                uploadInfo.getKey()));
    }

    /**
     * Always sends the user id, avatar, nick, sex and region. The optional detail fields are added
     * only when Done was used.
     */
    final void submitRegister() {
        SaveCameramanRequest request = new SaveCameramanRequest();
        request.setManager(RegisterCameraManDetailActivity.this);

        CommonParams params = AppHelper.buildUserParams();
        params.putParam("cameraman.user_id", cameraManEntity.getUid());
        params.putParam("cameramanHeader", cameraManEntity.getAvatar());
        params.putParam("cameraman.nick", cameraManEntity.getName());
        params.putIntParam("cameraman.sex", cameraManEntity.getGender());
        params.putIntParam("cameraman.region", cameraManEntity.getCityCode());
        if (!skipDetails) {
            params.putIntParam("cameraman.photo_special", cameraManEntity.getCameraType());
            params.putIntParam("cameraman.photo_age", cameraManEntity.getPhotoAge());
            params.putParam("cameraman.photo_device", cameraManEntity.getPhotoDevice());
            params.putParam("cameraman.sign", cameraManEntity.getSummary());
        }
        getRequestManager().post(request.getUrl(), params, request);
    }

    final void submitPhotos() {
        SaveCameramanPhotoRequest request2 = new SaveCameramanPhotoRequest();
        request2.setManager(RegisterCameraManDetailActivity.this);

        CommonParams params1 = AppHelper.buildUserParams();
        params1.putParam("user_id", cameraManEntity.getUid());

        // photoUrls must be complete at this point; UploadResultListener calls this only after
        // appending the last photo's id.
        params1.putParam("photoStr", photoUrls.toString());

        getRequestManager().post(request2.getUrl(), params1, request2);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.register_camera_man_detail_page);
    }

    @Override
    public int getNetworkStatus() {
        // Returns 0 regardless of actual connectivity.
        return 0;
    }

    @Override
    protected void onRequestError(AsyncHttpHandler request, Throwable errorInfo) {
        super.onRequestError(request, errorInfo);
        // A failed photo save also sets step 2, so the step reaches 2 on either outcome.
        if (request instanceof SaveCameramanPhotoRequest) {
            submitStep = 2;
        }
    }

}
