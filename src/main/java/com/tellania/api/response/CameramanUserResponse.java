/*
 * Builds the logged-in cameraman from "extra.user" in a successful reply, using strict getters
 * throughout so a missing key ends parsing with a partly filled CameraManEntity.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.CameraManEntity;
import com.tellania.entity.UserEntity;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄影师登录信息
 */
public class CameramanUserResponse extends PagedResponse {
    private UserEntity user;

    public CameramanUserResponse(String content) {
        super(content);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONObject userJson = json.getJSONObject("extra").getJSONObject("user");
                // Assigned before reading fields, so a parse failure still leaves a non-null user
                // with only some fields set.
                user = new CameraManEntity();
                user.setUserType(userJson.getInt("user_type"));
                user.setToken(userJson.getString("user_token"));
                user.setUid(userJson.getString("id"));
                user.setGender(userJson.getInt("sex"));
                // Depends on setUid above; id "42" yields "mmuser_42".
                user.setChatName(String.format("mmuser_%s", user.getUid()));
                user.setName(userJson.getString("name"));
                // The summary for this user type comes from "sign".
                user.setSummary(userJson.getString("sign"));
                user.setCertStatus(userJson.getInt("cert_status"));
                user.setRegisterType(userJson.getInt("login_type"));
                user.setAvatar(userJson.getString("url"));
            } catch (JSONException e) {
                // The error is only logged; callers still see code 0.
                LogUtil.log(e.getMessage());
            }
        }
    }

    public UserEntity getUser() {
        return user;
    }
}
