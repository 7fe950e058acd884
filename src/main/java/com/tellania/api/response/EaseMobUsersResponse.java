/*
 * Maps chat names to users from the "easeMobNameList" array inside "extra". Each entry becomes a
 * UserEntity whose chat name is built from its id, and that name is the map key.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.UserEntity;

import net.ralrodex.frameworks.util.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 环信服务器用户名
 */
public class EaseMobUsersResponse extends PagedResponse {
    private Map<String, UserEntity> users;

    public EaseMobUsersResponse(String content) {
        super(content);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONObject extraObject = json.getJSONObject("extra");
                // A missing array throws before the map is made, so users stays null.
                JSONArray array = extraObject.getJSONArray("easeMobNameList");
                // Created before the length check, so an empty array gives an empty map rather
                // than null.
                users = new LinkedHashMap<String, UserEntity>();
                if (array != null && array.length() != 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        UserEntity user = new UserEntity();
                        user.setUid(jsonObject.getString("id"));
                        // For example, id "7" gives the key "mmuser_7"; setUid must come first.
                        user.setChatName(String.format("mmuser_%s", user.getUid()));
                        user.setName(jsonObject.getString("nick"));
                        user.setUserType(jsonObject.getInt("userType"));
                        user.setAvatar(jsonObject.getString("url"));
                        // A repeated id replaces the earlier user but keeps its first position in
                        // the LinkedHashMap.
                        users.put(user.getChatName(), user);
                    }
                }
            } catch (JSONException e) {
                // A bad entry ends the loop; users keeps the entries added before it.
                LogUtil.log(e.getMessage());
            }
        }
    }

    public Map<String, UserEntity> getUsers() {
        return users;
    }
}
