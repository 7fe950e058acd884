/*
 * Targets biz/saveBiz on the server base and parses the returned text into a BizUserResponse for
 * the caller to read.
 */
package com.tellania.api.request;

import com.tellania.api.response.BizUserResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class SaveBizRequest extends AsyncHttpHandler{

	@Override
    public String getUrl() {
        return String.format("%s%s", "http://app.example:8080/app_server/", "biz/saveBiz");
    }
	
	@Override
	public XXBaseResponse parseResponse(String data) {
		return new BizUserResponse(data);
	}
}
