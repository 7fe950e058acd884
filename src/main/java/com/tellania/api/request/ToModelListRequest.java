/*
 * Targets model/getToModelList on the server base and parses the returned text into a
 * ModelListResponse, while holding a listType value alongside.
 */
package com.tellania.api.request;

import com.tellania.api.response.ModelListResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class ToModelListRequest extends AsyncHttpHandler{
	private int listType;
	@Override
    public String getUrl() {
        return String.format("%s%s", "http://app.example:8080/app_server/", "model/getToModelList");
    }
	
	@Override
	public XXBaseResponse parseResponse(String data) {
		return new ModelListResponse(data);
	}
	public int getListType() {
		return listType;
	}
	public void setListType(int listType) {
		this.listType = listType;
	}

}
