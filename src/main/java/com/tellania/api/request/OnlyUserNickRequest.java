/*
 * Targets user/onlyUserNick on the server base and parses the returned text into an ExistResponse
 * for the caller to read.
 */
package com.tellania.api.request;

import com.tellania.api.response.ExistResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class OnlyUserNickRequest extends AsyncHttpHandler {
	@Override
	public String getUrl() {
		return String.format("%s%s", "http://app.example:8080/app_server/", "user/onlyUserNick");
	}

	@Override
	public XXBaseResponse parseResponse(String data) {
		return new ExistResponse(data);
	}
}
