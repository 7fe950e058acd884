/*
 * Builds a UserEntity from "extra.user" in a successful reply. Only the token is required; the
 * other fields fall back to "" or 0 when absent.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.UserEntity;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户认证信息
 */
public class UserInfoResponse extends PagedResponse {
    private UserEntity user;

    public UserInfoResponse(String content) {
        super(content);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONObject userJson = json.getJSONObject("extra").getJSONObject("user");
                user = new UserEntity();
                // The uid is left unset when "id" is absent or empty.
                if (!StringUtil.isEmpty(userJson.optString("id"))) {
                    user.setUid(userJson.optString("id"));
                }
                // The one strict read: a missing token throws and leaves the user with at most a
                // uid set.
                user.setToken(userJson.getString("user_token"));
                // From here on, missing keys give 0 or "" instead of throwing.
                user.setCertStatus(userJson.optInt("cert_status"));
                user.setUserType(userJson.optInt("user_type"));
                user.setAvatar(userJson.optString("url"));
                user.setName(userJson.optString("name"));
                user.setRegisterType(userJson.optInt("login_type"));
            } catch (JSONException e) {
                LogUtil.log(e.getMessage());
            }
        }

    }

    public UserEntity getUser() {
        return user;
    }
}
