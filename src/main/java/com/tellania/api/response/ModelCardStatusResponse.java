/*
 * Reads the model card status integer from "extra.modelCardStatus" on a successful response.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelCardStatusResponse extends PagedResponse {

    public ModelCardStatusResponse(String json) {
        super(json);
    }

    /**
     * 0 when the key is missing, the code is non-zero or extra is absent, so 0 cannot be told
     * apart from a failed parse.
     */
    private int status;

    public int getStatus() {
        return status;
    }


    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {

                JSONObject extra = json.getJSONObject("extra");

                status = extra.optInt("modelCardStatus");
            } catch (JSONException e) {
                LogUtil.log(e.getMessage());
            }
        }
    }

}
