/*
 * Targets model/getModelInfoByModelId on the server base and parses the returned text into a
 * ModelDetailResponse for the caller to read.
 */
package com.tellania.api.request;

import com.tellania.api.response.ModelDetailResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class ModelInfoByIdRequest extends AsyncHttpHandler{

	@Override
    public String getUrl() {
        return String.format("%s%s", "http://app.example:8080/app_server/", "model/getModelInfoByModelId");
    }
	
	@Override
	public XXBaseResponse parseResponse(String data) {
		return new ModelDetailResponse(data);
	}
}
