/*
 * Saves a collect entry: getUrl names the collect save endpoint, and parseResponse returns a
 * PlainResponse holding only the status.
 */
package com.tellania.api.request;

import com.tellania.api.response.PlainResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 保存收藏
 */
public class SaveCollectRequest extends AsyncHttpHandler {

    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "collect/saveCollect");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        // No payload beyond the status fields is read.
        return new PlainResponse(content);
    }
}
