/*
 * Builds an ordered map of model labels from the top-level "modelLabels" array, not from "extra".
 * Each entry becomes a CommonTypeEntity keyed by its type number as text. The raw JSON is then
 * cached in preferences and the map is given to the application as the second common type map.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.application.MMApplication;
import com.tellania.entity.CommonTypeEntity;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.PreferenceUtil;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelTagsResponse extends PagedResponse {
    private LinkedHashMap<String, CommonTypeEntity> modelTags;

    public ModelTagsResponse(String content) {
        super(content);
    }

    public LinkedHashMap<String, CommonTypeEntity> getModelTags() {
        return modelTags;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                // A missing array throws, leaving modelTags null and only logging the error.
                JSONArray array = json.getJSONArray("modelLabels");
                // An empty array also leaves the map null and the cache unchanged.
                if (array != null && array.length() != 0) {
                    modelTags = new LinkedHashMap<String, CommonTypeEntity>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // For example, type 5 with name "x" is stored under the key "5"; an entry
                        // without a type gets the key "0", and a repeated type replaces the
                        // earlier entry.
                        modelTags.put(String.valueOf(jsonObject.optInt("type")), new CommonTypeEntity(
                                jsonObject.optInt("type"), jsonObject.optString("name")
                        ));
                    }
                    if (modelTags.size() > 0) {
                        PreferenceUtil.put("ModelTag", "ModelTag", json.toString());
                        // The same map is shared with the application, so later changes through
                        // the getter show up there as well.
                        MMApplication.getInstance().setSecondCommonTypeMap(modelTags);
                    }
                }
            } catch (JSONException e1) {
                LogUtil.log(e1.getMessage());
            }
        }
    }
}
