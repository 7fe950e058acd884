/*
 * Fetches the hot-city list: getUrl names the endpoint, and parseResponse builds a
 * HotCityResponse, which also caches the cities on success.
 */
package com.tellania.api.request;

import com.tellania.api.response.HotCityResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 热门城市
 */
public class HotCityRequest extends AsyncHttpHandler {
    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "pcd/getHotCity");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        // Parsing the reply also updates the app's stored districts.
        return new HotCityResponse(content);
    }
}
