/*
 * Reads a token string from "extra.token" on a successful response.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONObject;

public class TokenResponse extends PagedResponse {

    public TokenResponse(String json) {
        super(json);
    }

    /**
     * Null when the code is non-zero or when extra or token is missing; any Exception during
     * parsing is caught and logged.
     */
    private String token;

    public String getToken() {
        return token;
    }


    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                //token
                JSONObject extra = json.getJSONObject("extra");

                token = extra.getString("token");

            } catch (Exception e) {
                LogUtil.log(e.getMessage());
            }
        }
    }

}
