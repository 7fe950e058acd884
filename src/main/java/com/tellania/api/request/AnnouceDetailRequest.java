/*
 * Targets annouce/getAnnouceDetail on the server base and parses the returned text into an
 * ActivityDetailResponse for the caller.
 */
package com.tellania.api.request;

import com.tellania.api.response.ActivityDetailResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class AnnouceDetailRequest extends AsyncHttpHandler {
	@Override
	public String getUrl() {
		return String.format("%s%s", "http://app.example:8080/app_server/", "annouce/getAnnouceDetail");
	}

	@Override
	public XXBaseResponse parseResponse(String data) {
		return new ActivityDetailResponse(data);
	}
}
