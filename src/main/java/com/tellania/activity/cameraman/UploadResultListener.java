/*
 * Handles the result of one Qiniu upload started by RegisterCameraManDetailActivity and advances
 * that activity's avatar or photo sequence. It reads payload.extra.image_url from the response.
 * For the avatar, a non-empty URL stores the image id and triggers registration; otherwise it
 * shows a failure toast. For photos, it appends the id to photoUrls and either requests the next
 * pre-image or, after the last photo, calls submitPhotos.
 */
package com.tellania.activity.cameraman;

import com.tellania.R;
import com.tellania.entity.TextBundle;
import com.tellania.qiniu.http.HttpResponse2;
import com.tellania.qiniu.upload.UploadCallback;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONObject;

class UploadResultListener implements UploadCallback {

    /**
     * The bundle of the image this upload belongs to. Its key is the image id recorded as the
     * avatar or appended to photoUrls.
     */
    private final TextBundle uploadInfo;
    final RegisterCameraManDetailActivity activity;

    UploadResultListener(RegisterCameraManDetailActivity activity, TextBundle uploadInfo) {
        this.activity = activity;
        this.uploadInfo = uploadInfo;

    }

    @Override
    public void onUploadSuccess(String key, HttpResponse2 info, JSONObject response) {
        try {
            JSONObject payloadJsonObject = response.getJSONObject("payload");
            JSONObject extraJsonObject = payloadJsonObject.getJSONObject("extra");
            String imageUrl = extraJsonObject.getString("image_url");
            // The activity's avatarUploading flag decides which sequence this result belongs to.
            if (activity.avatarUploading) {
                if (StringUtil.isNotEmpty(imageUrl)) {
                    activity.avatarUploading = false;
                    // The image id, not the returned URL, is stored as the avatar. Clearing
                    // avatarUploading first makes later token responses use the photo path.
                    activity.cameraManEntity.setAvatar(uploadInfo.getKey());
                    activity.submitRegister();
                } else {
                    activity.showToast(R.string.register_failed);
                    activity.dismissLoading();
                }

            } else {
                // Example with keys a, b and c: photoIndex goes 1, 2, 3 and photoUrls becomes
                // "a,", "a,b," and then "a,b,c", at which point submitPhotos is called.
                if (activity.photoIndex < activity.photos.size()) {
                    activity.photoIndex++;

                    if (activity.photoIndex == activity.photos.size()) {
                        activity.photoUrls = activity.photoUrls.append(uploadInfo.getKey());
                        activity.submitPhotos();
                    } else {
                        activity.requestUploadPreimage();
                        // A photo whose returned URL is empty is left out of photoUrls, but the
                        // chain still moves on to the next photo.
                        if (StringUtil.isNotEmpty(imageUrl)) {
                            activity.photoUrls = activity.photoUrls.append(uploadInfo.getKey()
                                    + ",");
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
            // When the response cannot be parsed during the avatar upload, registration stops with
            // a failure toast and photoIndex is reset.
            if (activity.avatarUploading) {
                activity.showToast(R.string.register_failed);
                activity.dismissLoading();
                activity.photoIndex = 0;
            } else {
                // When parsing fails during a photo upload, the chain continues as on success, but
                // the id is appended whether or not a URL came back.
                if (activity.photoIndex < activity.photos.size()) {
                    activity.photoIndex++;
                    if (activity.photoIndex == activity.photos.size()) {
                        activity.photoUrls = activity.photoUrls.append(uploadInfo.getKey());
                        activity.submitPhotos();
                    } else {
                        activity.requestUploadPreimage();
                        activity.photoUrls = activity.photoUrls.append(uploadInfo.getKey()
                                + ",");
                    }
                }
            }
        }
    }
}
