/*
 * Fetches photo types: getUrl names the data endpoint, and parseResponse turns the reply into a
 * PhotoTypeMapResponse.
 */
package com.tellania.api.request;

import com.tellania.api.response.PhotoTypeMapResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 获取作品类型
 */
public class PhotoTypesRequest extends AsyncHttpHandler {
    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "data/phototypes");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        // The raw body string goes straight to the response constructor.
        return new PhotoTypeMapResponse(content);
    }
}
