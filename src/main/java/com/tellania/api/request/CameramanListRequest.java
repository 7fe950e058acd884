/*
 * Requests one page of the cameraman list: getUrl gives the list endpoint, and parseResponse wraps
 * the reply in a CameraManListResponse.
 */
package com.tellania.api.request;

import com.tellania.api.response.CameraManListResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 摄影师列表
 */
public class CameramanListRequest extends AsyncHttpHandler {
    /**
     * Page number set by the caller; it is 0 until setPage is called.
     */
    private int page;

    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "cameraman/getCameramanList");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        return new CameraManListResponse(content);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
