/*
 * Wraps a batch cancel-collect call: getUrl gives the collect service endpoint, and parseResponse
 * wraps the reply in a PlainResponse.
 */
package com.tellania.api.request;

import com.tellania.api.response.PlainResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 批量取消收藏
 */
public class BatchCancelCollectRequest extends AsyncHttpHandler {
    /**
     * Collect type set by the caller; defaults to 0 when setCollectType is never called.
     */
    private int collectType;

    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "collect/batchCancelCollect");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        // PlainResponse reads nothing beyond what PagedResponse parses, so callers can only check
        // the result code.
        return new PlainResponse(content);
    }

    public int getCollectType() {
        return collectType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }
}
