/*
 * Targets cameraman/saveCameraman on the server base and parses the returned text into a
 * CameramanUserResponse for the caller to read.
 */
package com.tellania.api.request;

import com.tellania.api.response.CameramanUserResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class SaveCameramanRequest extends AsyncHttpHandler{
	@Override
    public String getUrl() {
        return String.format("%s%s", "http://app.example:8080/app_server/", "cameraman/saveCameraman");
    }
	
	@Override
	public XXBaseResponse parseResponse(String data) {
		return new CameramanUserResponse(data);
	}
}
