/*
 * Requests one page of the user's collect list: getUrl gives the endpoint, and parseResponse turns
 * the body into a CollectListResponse.
 */
package com.tellania.api.request;

import com.tellania.api.response.CollectListResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 收藏列表
 */
public class CollectListRequest extends AsyncHttpHandler {
    /**
     * Page index set by the caller, with a default of 0.
     */
    private int pageIndex;

    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "collect/getCollectList");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        return new CollectListResponse(content);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
