/*
 * Parses a reply that has no payload, delegating everything to PagedResponse.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;

import org.json.JSONObject;

/**
 * 空接口
 */
public class PlainResponse extends PagedResponse {

    public PlainResponse(String content) {
        super(content);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
    }
}
