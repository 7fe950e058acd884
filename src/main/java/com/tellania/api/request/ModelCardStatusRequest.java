/*
 * Targets model/getModelCardStatus on the server base and parses the returned text into a
 * ModelCardStatusResponse for the caller.
 */
package com.tellania.api.request;

import com.tellania.api.response.ModelCardStatusResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class ModelCardStatusRequest extends AsyncHttpHandler {
	@Override
	public String getUrl() {
		return String.format("%s%s", "http://app.example:8080/app_server/", "model/getModelCardStatus");
	}

	@Override
	public XXBaseResponse parseResponse(String data) {
		return new ModelCardStatusResponse(data);
	}
}
