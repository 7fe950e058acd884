/*
 * Targets user/enroll on the server base and parses the returned text into a UserInfoResponse for
 * the caller to read.
 */
package com.tellania.api.request;

import com.tellania.api.response.UserInfoResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class EnrollRequest extends AsyncHttpHandler{
	@Override
    public String getUrl() {
        return String.format("%s%s", "http://app.example:8080/app_server/", "user/enroll");
    }
	
	@Override
	public XXBaseResponse parseResponse(String data) {
		return new UserInfoResponse(data);
	}
}
