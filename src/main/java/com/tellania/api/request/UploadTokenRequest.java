package com.tellania.api.request;

import com.tellania.api.response.TokenResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * Targets upload/gentoken on the server base and parses the returned text into a TokenResponse for
 * the caller to read.
 */
public class UploadTokenRequest extends AsyncHttpHandler{
	@Override
    public String getUrl() {
        return String.format("%s%s", "http://app.example:8080/app_server/", "upload/gentoken");
    }
	
	@Override
	public XXBaseResponse parseResponse(String data) {
		return new TokenResponse(data);
	}
}
