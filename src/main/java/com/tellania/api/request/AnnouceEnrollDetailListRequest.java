/*
 * Targets annouce/getAnnouceEnrollDetailList on the server base and hands the returned text to an
 * ActivityDetailResponse2 for parsing.
 */
package com.tellania.api.request;

import com.tellania.api.response.ActivityDetailResponse2;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class AnnouceEnrollDetailListRequest extends AsyncHttpHandler {
	@Override
	public String getUrl() {
		return String.format("%s%s", "http://app.example:8080/app_server/", "annouce/getAnnouceEnrollDetailList");
	}

	@Override
	public XXBaseResponse parseResponse(String data) {
		return new ActivityDetailResponse2(data);
	}
}
