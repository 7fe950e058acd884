/*
 * Targets action/saveAction on the server base and turns the raw reply text into a PlainResponse
 * for the caller.
 */
package com.tellania.api.request;

import com.tellania.api.response.PlainResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class SaveActionRequest extends AsyncHttpHandler {
	@Override
	public String getUrl() {
		return String.format("%s%s", "http://app.example:8080/app_server/", "action/saveAction");
	}

	@Override
	public XXBaseResponse parseResponse(String data) {
		return new PlainResponse(data);
	}
}
