/*
 * Reads the collect flag "isCollect" from "extra" of a successful response.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectStatusResponse extends PagedResponse {

    public CollectStatusResponse(String json) {
        super(json);
    }

    /**
     * 0 when the key is missing, the code is non-zero or extra is absent; otherwise it holds the
     * server's integer unchanged.
     */
    private int collectStatus;

    public int getCollectStatus() {
        return collectStatus;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONObject extra = json.getJSONObject("extra");
                collectStatus = extra.optInt("isCollect");
            } catch (JSONException e) {
                LogUtil.log(e.getMessage());
            }
        }
    }
}
