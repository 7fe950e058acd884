/*
 * Targets data/modellabel on the server base and parses the returned text into a ModelTagsResponse
 * for the caller to read.
 */
package com.tellania.api.request;

import com.tellania.api.response.ModelTagsResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class ModelLabelRequest extends AsyncHttpHandler {
	@Override
	public String getUrl() {
		return String.format("%s%s", "http://app.example:8080/app_server/", "data/modellabel");
	}

	@Override
	public XXBaseResponse parseResponse(String data) {
		return new ModelTagsResponse(data);
	}
}
