/*
 * Fetches a cameraman's details for a user: getUrl names the cameraman endpoint, and parseResponse
 * turns the body into a CameraManDetailResponse.
 */
package com.tellania.api.request;

import com.tellania.api.response.CameraManDetailResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 摄影师信息
 */
public class CameramanByUserIdRequest extends AsyncHttpHandler {
    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "cameraman/getCameramanByUserId");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        // The reply body string goes straight to the response constructor.
        return new CameraManDetailResponse(content);
    }
}
