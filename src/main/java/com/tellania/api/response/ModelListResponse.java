/*
 * Parses a filtered model list when getCode() is 0, building one ModelEntity per element of
 * extra.modelList and copying uid, cover, city name and a fixed user type onto it. A JSONException
 * is logged and ends parsing. getModelList() is then null when extra or modelList is missing, or
 * holds the models read before the failing element.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.ModelEntity;

import java.util.ArrayList;
import java.util.List;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**过滤约拍师响应实体
 * 
 *
 */
public class ModelListResponse extends PagedResponse {

	private List<ModelEntity> modelList;

	public ModelListResponse(String rawData) {
		super(rawData);
	}

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		if (getCode() == 0) {
			try {
				JSONArray arrayObject = json.getJSONObject("extra").getJSONArray("modelList");
				modelList = new ArrayList<ModelEntity>();
				if (arrayObject != null && arrayObject.length() != 0) {
					for (int i = 0; i < arrayObject.length(); i++) {
						JSONObject object = arrayObject.getJSONObject(i);
						ModelEntity model = ModelEntity.parseModel(object);
						model.setUid(object.optString("user_id"));
						model.setCover(object.optString("coverurl"));
						model.setCityName(object.optString("regionName"));
						model.setUserType(1); //模特
						// optString gives an empty string for a missing coverurl, so the avatar
						// from parseModel is kept; a non-empty cover replaces it.
						if (StringUtil.isNotEmpty(model.getCover())) {
							model.setAvatar(model.getCover());
						}
						modelList.add(model);
					}
				}
			} catch (JSONException e) {
				LogUtil.log(e.getMessage());
			}
		}
	}

	public List<ModelEntity> getModelList() {
		return modelList;
	}
}
