package com.tellania.api.request;

import com.tellania.api.response.EaseMobUsersResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * Targets user/getUserByEaseMobName on the server base and parses the returned text into an
 * EaseMobUsersResponse for the caller to read.
 */
public class UserByEaseMobNameRequest extends AsyncHttpHandler{
	@Override
    public String getUrl() {
        return String.format("%s%s", "http://app.example:8080/app_server/", "user/getUserByEaseMobName");
    }
	
	@Override
	public XXBaseResponse parseResponse(String data) {
		return new EaseMobUsersResponse(data);
	}
}
