/*
 * Reads one "exist" flag from the "extra" object of a successful reply.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ExistResponse extends PagedResponse {
    private int exist;

    public ExistResponse(String content) {
        super(content);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONObject extraObject = json.getJSONObject("extra");
                // optInt yields 0 when the key is missing or not a number.
                exist = extraObject.optInt("exist");
            } catch (JSONException e) {
                // When "extra" is missing, the trace is printed and exist stays 0, the same as a
                // reply saying 0.
                e.printStackTrace();
            }
        }
    }

    public int getExist() {
        return exist;
    }
}
