/*
 * Fetches type entries by type id: getUrl names the enum endpoint, and parseResponse turns the
 * body into a CommonTypeListResponse.
 */
package com.tellania.api.request;

import com.tellania.api.response.CommonTypeListResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 类型信息
 */
public class EnumByTypeRequest extends AsyncHttpHandler {
    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "enum/getEnumByTypeId");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        // The raw body string is handed whole to the response constructor.
        return new CommonTypeListResponse(content);
    }
}
