/*
 * Targets pcd/getCityList on the server base and parses the returned text into a CityInfosResponse
 * for the caller to read.
 */
package com.tellania.api.request;

import com.tellania.api.response.CityInfosResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class CityListRequest extends AsyncHttpHandler{

	@Override
	public String getUrl() {
		return String.format("%s%s", "http://app.example:8080/app_server/", "pcd/getCityList");
	}

	@Override
	public XXBaseResponse parseResponse(String data) {
		return new CityInfosResponse(data);
	}
}
