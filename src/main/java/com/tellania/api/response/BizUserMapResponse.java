/*
 * Collects the people of one business conversation into a map keyed by chat name: first the
 * business owner, then each model in "extra.modelList". The LinkedHashMap keeps insertion order,
 * so iterating yields the owner before the models. Models are stored as ModelEntity inside a
 * UserEntity map and also carry a model card URL.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.ModelEntity;
import com.tellania.entity.UserEntity;

import net.ralrodex.frameworks.util.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizUserMapResponse extends PagedResponse {


    private Map<String, UserEntity> users;

    public BizUserMapResponse(String json) {
        super(json);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONObject extra = json.getJSONObject("extra");
                // The map is created before any required field is read, so after a failure it
                // exists but may hold only some users, or none.
                users = new LinkedHashMap<String, UserEntity>();

                UserEntity biz = new UserEntity();
                biz.setUid(extra.getString("userId"));
                // bizName is optional and becomes an empty string when absent; the other owner
                // fields are required.
                biz.setName(extra.optString("bizName"));
                biz.setAvatar(extra.getString("bizUrl"));
                biz.setUserType(extra.getInt("ownerUserType"));
                // The owner's chat name is derived rather than read, so user id 42 becomes
                // "mmuser_42". Models take theirs from "easemobUserId".
                biz.setChatName(String.format("mmuser_%s", biz.getUid()));
                users.put(biz.getChatName(), biz);

                JSONArray array = extra.getJSONArray("modelList");

                if (array != null && array.length() != 0) {
                    //用户信息
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        ModelEntity model = new ModelEntity();
                        model.setName(obj.getString("modelName"));
                        model.setAvatar(obj.getString("modelUrl"));
                        model.setUid(obj.getString("modelUserId"));
                        model.setUserType(obj.getInt("memberUserType"));
                        model.setChatName(obj.getString("easemobUserId"));
                        model.setModelCardUrl(obj.optString("model_card_url"));
                        // A model whose chat name equals an existing key replaces that entry but
                        // keeps the entry's original position in the order.
                        users.put(model.getChatName(), model);
                    }
                }
            } catch (JSONException e) {
                LogUtil.log(e.getMessage());
            }
        }
    }

    public Map<String, UserEntity> getUsers() {
        return users;
    }
}
