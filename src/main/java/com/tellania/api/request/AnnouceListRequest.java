/*
 * Fetches an announcement list from one of two endpoints, by model or by issuer, and uses the same
 * flag to pick the matching response parser.
 */
package com.tellania.api.request;

import com.tellania.api.response.ActivityListResponse;
import com.tellania.api.response.AnnounceDomainListResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

public class AnnouceListRequest extends AsyncHttpHandler {
	/**
	 * Defaults to false, which selects the by-issuer path. Set it before the request runs, because
	 * getUrl and parseResponse both read it.
	 */
	private boolean byModel;

	public boolean isByModel() {
		return byModel;
	}

	public void setByModel(boolean byModel) {
		this.byModel = byModel;
	}

	@Override
	public String getUrl() {
		return String.format("%s%s", "http://app.example:8080/app_server/", byModel ? "annouce/getAnnouceListByModel" : "annouce/getAnnouceListByIssuer");
	}

	@Override
	public XXBaseResponse parseResponse(String data) {
		return byModel ? new ActivityListResponse(data) : new AnnounceDomainListResponse(data);
	}
}
