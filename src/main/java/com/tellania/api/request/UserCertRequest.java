/*
 * Submits user certification: getUrl names the cert endpoint, and parseResponse returns a
 * PlainResponse, so callers check only the code.
 */
package com.tellania.api.request;

import com.tellania.api.response.PlainResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 用户认证
 */
public class UserCertRequest extends AsyncHttpHandler {
    @Override
    public String getUrl() {
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "user/userCert");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        // The reply carries no payload that this class reads.
        return new PlainResponse(content);
    }
}
