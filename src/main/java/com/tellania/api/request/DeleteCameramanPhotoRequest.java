/*
 * Deletes a cameraman photo: getUrl names the delete endpoint, and parseResponse wraps the reply
 * in a PlainResponse that carries only the status.
 */
package com.tellania.api.request;

import com.tellania.api.response.PlainResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 删除摄影师作品
 */
public class DeleteCameramanPhotoRequest extends AsyncHttpHandler {

    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "cameramanphoto/deleteCameramanPhoto");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        // Nothing but the status fields is read from the reply.
        return new PlainResponse(content);
    }
}
