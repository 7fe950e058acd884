/*
 * Targets user/signIn on the server base and parses the returned text into a UserInfoResponse2 for
 * the caller to read.
 */
package com.tellania.api.request;

import com.tellania.api.response.UserInfoResponse2;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class SignInRequest extends AsyncHttpHandler{
	@Override
    public String getUrl() {
        return String.format("%s%s", "http://app.example:8080/app_server/", "user/signIn");
    }
	
	@Override
	public XXBaseResponse parseResponse(String data) {
		return new UserInfoResponse2(data);
	}
}
