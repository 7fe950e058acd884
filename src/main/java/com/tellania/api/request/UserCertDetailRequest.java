/*
 * Fetches a user's certification details: getUrl names the user endpoint, and parseResponse turns
 * the reply into a ProfileResponse.
 */
package com.tellania.api.request;

import com.tellania.api.response.ProfileResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 获取详细信息
 */
public class UserCertDetailRequest extends AsyncHttpHandler {

    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "user/getUserCertDetail");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        // The raw body string is handed whole to the ProfileResponse constructor.
        return new ProfileResponse(content);
    }
}
