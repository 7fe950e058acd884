package com.tellania.api.request;

import com.tellania.api.response.ImageKeyResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * Targets upload/preimage on the server base and parses the returned text into an ImageKeyResponse
 * for the caller to read.
 */
public class UploadPreimageRequest extends AsyncHttpHandler{
	@Override
    public String getUrl() {
        return String.format("%s%s", "http://app.example:8080/app_server/", "upload/preimage");
    }
	
	@Override
	public XXBaseResponse parseResponse(String data) {
		return new ImageKeyResponse(data);
	}
}
