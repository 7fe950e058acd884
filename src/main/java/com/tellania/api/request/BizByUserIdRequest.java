/*
 * Fetches brand info for a user: getUrl joins the server prefix with the biz path, and
 * parseResponse builds a BizInfoResponse from the body.
 */
package com.tellania.api.request;

import com.tellania.api.response.BizInfoResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 品牌信息
 */
public class BizByUserIdRequest extends AsyncHttpHandler {

    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "biz/getBizByUserId");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        // Each call builds a new response from the raw body string.
        return new BizInfoResponse(content);
    }
}
