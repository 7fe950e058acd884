/*
 * Base for JSON responses that carry a status code, a message and optional paging counters, all
 * filled in by parseJson; XML and other formats are accepted but ignored.
 */
package com.tellania.api.base;

import net.ralrodex.frameworks.http.XXBaseResponse;
import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONObject;

public abstract class PagedResponse extends XXBaseResponse {
	private int code;
	private String msg;

	private int totalCount;
	private int pageNow;

	public PagedResponse(String rawContent) {
		super(rawContent);
	}

	@Override
	public void parseXml(String rawContent) {
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
		// code and msg are required, so getInt and getString throw if either is absent, while
		// total_count and page_now fall back to 0 through optInt. Fields set before a failure keep
		// their values, so a missing msg still leaves code filled.
		try {
			code = jsonObject.getInt("code");
			msg = jsonObject.getString("msg");
			totalCount = jsonObject.optInt("total_count");
			pageNow = jsonObject.optInt("page_now");
		} catch (Exception e) {
			this.failed = true;
			LogUtil.log(e.getMessage());
		}
	}

	@Override
	public void parseOther(String rawContent) {
	}

	public int getPageNow() {
		return pageNow;
	}

	public void setPageNow(int pageNow) {
		this.pageNow = pageNow;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
