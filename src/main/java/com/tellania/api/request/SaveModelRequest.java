/*
 * Targets model/saveModel on the server base and parses the returned text into a ModelUserResponse
 * for the caller to read.
 */
package com.tellania.api.request;

import com.tellania.api.response.ModelUserResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class SaveModelRequest extends AsyncHttpHandler{
	@Override
    public String getUrl() {
        return String.format("%s%s", "http://app.example:8080/app_server/", "model/saveModel");
    }
	
	@Override
	public XXBaseResponse parseResponse(String data) {
		return new ModelUserResponse(data);
	}
}
