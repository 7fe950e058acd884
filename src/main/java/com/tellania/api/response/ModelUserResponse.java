/*
 * Builds the logged-in model user from "extra.user" in a successful reply, reading every field
 * with a strict getter, and exposes it as a ModelEntity.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.ModelEntity;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模特的登录信息
 */
public class ModelUserResponse extends PagedResponse {
    private ModelEntity user;

    public ModelUserResponse(String content) {
        super(content);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONObject userJson = json.getJSONObject("extra").getJSONObject("user");
                // Assigned before the reads, so a missing key leaves a partly filled user rather
                // than null.
                user = new ModelEntity();
                user.setUserType(userJson.getInt("user_type"));
                user.setToken(userJson.getString("user_token"));
                user.setUid(userJson.getString("id"));
                user.setGender(userJson.getInt("sex"));
                // Needs the uid set just above; id "42" gives "mmuser_42".
                user.setChatName(String.format("mmuser_%s", user.getUid()));
                // For this user type the display name comes from "nick".
                user.setName(userJson.getString("nick"));
                // The summary is taken from "sign".
                user.setSummary(userJson.getString("sign"));
                user.setCertStatus(userJson.getInt("cert_status"));
                user.setRegisterType(userJson.getInt("login_type"));
                user.setAvatar(userJson.getString("url"));
            } catch (JSONException e) {
                LogUtil.log(e.getMessage());
            }
        }
    }

    public ModelEntity getUser() {
        return user;
    }
}
