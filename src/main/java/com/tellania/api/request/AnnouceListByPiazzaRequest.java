/*
 * Targets annouce/getAnnouceListByPiazzaTwo on the server base and parses the returned text into
 * an AnnouncesResponse for the caller.
 */
package com.tellania.api.request;

import com.tellania.api.response.AnnouncesResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class AnnouceListByPiazzaRequest extends AsyncHttpHandler {
	@Override
	public String getUrl() {
		return String.format("%s%s", "http://app.example:8080/app_server/", "annouce/getAnnouceListByPiazzaTwo");
	}

	@Override
	public XXBaseResponse parseResponse(String data) {
		return new AnnouncesResponse(data);
	}
}
