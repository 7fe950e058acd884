/*
 * Deletes a model photo: getUrl names the model-photo delete endpoint, and parseResponse returns a
 * PlainResponse holding only the status.
 */
package com.tellania.api.request;

import com.tellania.api.response.PlainResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 删除模特作品
 */
public class DeleteModelPhotoRequest extends AsyncHttpHandler {

    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "modelphoto/deleteModelPhoto");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        // Only the result code is of use to callers.
        return new PlainResponse(content);
    }
}
