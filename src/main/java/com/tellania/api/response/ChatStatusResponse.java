/*
 * Reads from "extra" of a successful response whether chatting is allowed, plus an explanation
 * text.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName : ChatStatusResponse.
 */
public class ChatStatusResponse extends PagedResponse {

    public ChatStatusResponse(String json) {
        super(json);
    }

    private boolean chat;
    private String explain;

    public boolean isChat() {
        return chat;
    }

    public String getExplain() {
        return explain;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONObject extra = json.getJSONObject("extra");
                // Only the value 1 counts as allowed; 0, any other number or a missing key gives
                // false.
                chat = extra.optInt("isChat") == 1 ? true : false;
                // An empty string when absent; it stays null if the code is non-zero or extra is
                // missing.
                explain = extra.optString("explain");
            } catch (JSONException e) {
                LogUtil.log(e.getMessage());
            }

        }
    }

}
