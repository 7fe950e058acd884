/*
 * Targets collect/isCollect on the server base and parses the returned text into a
 * CollectStatusResponse for the caller to read.
 */
package com.tellania.api.request;

import com.tellania.api.response.CollectStatusResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class IsCollectRequest extends AsyncHttpHandler {
	@Override
	public String getUrl() {
		return String.format("%s%s", "http://app.example:8080/app_server/", "collect/isCollect");
	}

	@Override
	public XXBaseResponse parseResponse(String data) {
		return new CollectStatusResponse(data);
	}
}
