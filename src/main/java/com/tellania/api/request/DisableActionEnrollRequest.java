/*
 * Withdraws an activity enrollment: getUrl points at the action service, and parseResponse returns
 * a PlainResponse holding just the status.
 */
package com.tellania.api.request;

import com.tellania.api.response.PlainResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 撤销活动报名
 */
public class DisableActionEnrollRequest extends AsyncHttpHandler {

    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "action/disableActionEnroll");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        // No payload is read, so success is judged by the code alone.
        return new PlainResponse(content);
    }
}
