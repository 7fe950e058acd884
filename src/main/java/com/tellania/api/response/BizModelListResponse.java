/*
 * Parses a business and its models from "extra". The business's name, id and avatar go into a
 * UserEntity, and each model becomes a UserEntity with id, name, avatar and chat name. The map
 * records each model's list position keyed by chat name, so a chat user id can be turned back into
 * a model. Every field is read with getString, so any missing key ends parsing.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.UserEntity;

import net.ralrodex.frameworks.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizModelListResponse extends PagedResponse {

	private List<UserEntity> models;
	private Map<String, Integer> modelIndex;
	private UserEntity biz;

	public BizModelListResponse(String json) {
		super(json);
	}

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		if (getCode() == 0) {
			try {
				JSONObject extra = json.getJSONObject("extra");
				biz = new UserEntity();
				biz.setName(extra.getString("bizName"));
				biz.setUid(extra.getString("bizId"));
				biz.setAvatar(extra.getString("bizUrl"));
				JSONArray array = extra.getJSONArray("modelList");
				if (array != null && array.length() != 0) {
					models = new ArrayList<UserEntity>();
					// Both collections are created only for a non-empty modelList and stay null
					// otherwise.
					modelIndex = new HashMap<String, Integer>();
					// 用户信息
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						UserEntity model = new UserEntity();
						model.setUid(obj.getString("modelId"));
						model.setName(obj.getString("modelName"));
						model.setAvatar(obj.getString("modelUrl"));
						model.setChatName(obj.getString("easemobUserId"));
						models.add(model);
						// Example: chat names a, b, a give {a: 2, b: 1}; a repeated chat name
						// keeps its last position.
						modelIndex.put(model.getChatName(), i);
					}
				}
			} catch (JSONException e) {
				LogUtil.log(e.getMessage());
			}
		}
	}

	public List<UserEntity> getModels() {
		return models;
	}

	public Map<String, Integer> getModelIndex() {
		return modelIndex;
	}
}
