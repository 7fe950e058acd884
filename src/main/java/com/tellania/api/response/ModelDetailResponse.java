/*
 * Parses a model detail response when getCode() is 0, reading the model from extra.model and
 * adding a chat name, a praise status and an image list. Any JSONException is logged and ends
 * parsing, so getModel() can return null or a partly filled model.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.ImageEntity;
import com.tellania.entity.ModelEntity;

import java.util.ArrayList;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**约拍师详情响应实体
 * 
 *
 */
public class ModelDetailResponse extends PagedResponse {

	private ModelEntity model;
	
	public ModelDetailResponse(String rawData) {
		super(rawData);
	}

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		if (getCode() == 0) {
			try {
				JSONObject extraObject = json.getJSONObject("extra");
				JSONObject userObject = extraObject.getJSONObject("model");
				model = ModelEntity.parseModel(userObject);
				model.setChatName(userObject.optString("easemobModelUserId"));
				model.setPraiseStatus(extraObject.optInt("ispraise"));
				// getJSONArray throws when modelPhotoList is absent, which leaves the model with
				// the fields set above but no image list.
				JSONArray photoList = extraObject.getJSONArray("modelPhotoList");
				if (photoList != null && photoList.length() != 0) {
					ArrayList<ImageEntity> images = new ArrayList<ImageEntity>();
					model.setImageList(images);
					for (int i = 0; i < photoList.length(); i++) {
						images.add(ImageEntity.fromJson(photoList.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				LogUtil.log(e.getMessage());
			}
		}
	}

	public ModelEntity getModel() {
		return model;
	}
}
