/*
 * Targets data/modeltypes on the server base and parses the returned text into a
 * ModelTypesResponse for the caller to read.
 */
package com.tellania.api.request;

import com.tellania.api.response.ModelTypesResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class ModelTypesRequest extends AsyncHttpHandler {
	@Override
	public String getUrl() {
		return String.format("%s%s", "http://app.example:8080/app_server/", "data/modeltypes");
	}

	@Override
	public XXBaseResponse parseResponse(String data) {
		return new ModelTypesResponse(data);
	}
}
