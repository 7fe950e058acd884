/*
 * Passes the successful response's "extra" object to CertInfo.parseCertInfo to build the profile.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.CertInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileResponse extends PagedResponse {

    public ProfileResponse(String json) {
        super(json);
    }

    private CertInfo profile;

    public CertInfo getProfile() {
        return profile;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                profile = CertInfo.parseCertInfo(json.getJSONObject("extra"));
            } catch (JSONException e) {
                // Unlike the other responses, this one prints the failure as a stack trace instead
                // of logging it, and profile stays null.
                e.printStackTrace();
            }
        }
    }
}
