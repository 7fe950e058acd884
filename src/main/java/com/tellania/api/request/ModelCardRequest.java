/*
 * Targets modelCard/getModelCard on the server base and parses the returned text into a
 * ModelCardResponse for the caller.
 */
package com.tellania.api.request;

import com.tellania.api.response.ModelCardResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class ModelCardRequest extends AsyncHttpHandler {
	@Override
	public String getUrl() {
		return String.format("%s%s", "http://app.example:8080/app_server/", "modelCard/getModelCard");
	}

	@Override
	public XXBaseResponse parseResponse(String data) {
		return new ModelCardResponse(data);
	}
}
