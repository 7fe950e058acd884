/*
 * Fetches the province and city list: getUrl names the endpoint, and parseResponse builds an
 * AddressInfosResponse, which caches the result on success.
 */
package com.tellania.api.request;

import com.tellania.api.response.AddressInfosResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 地区
 */
public class ProvinceCityListRequest extends AsyncHttpHandler {

    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "pcd/getProvinceCityList");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        // Parsing the reply also stores the provinces in preferences and in the application.
        return new AddressInfosResponse(content);
    }
}
