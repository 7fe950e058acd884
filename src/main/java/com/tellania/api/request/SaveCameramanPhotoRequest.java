/*
 * Uploads a cameraman photo: getUrl names the save endpoint, and parseResponse wraps the reply in
 * a PlainResponse holding just the status.
 */
package com.tellania.api.request;

import com.tellania.api.response.PlainResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 上传摄影师作品
 */
public class SaveCameramanPhotoRequest extends AsyncHttpHandler {

    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "cameraman/saveCameramanPhoto");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        // Success is judged by the result code alone.
        return new PlainResponse(content);
    }
}
