/*
 * Builds an ordered map of model types from the top-level "modelTypes" array. Each entry becomes a
 * CommonTypeEntity keyed by its type number as text. The raw JSON is then cached in preferences
 * and the map is set as the application's common type map.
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

public class ModelTypesResponse extends PagedResponse {
    private LinkedHashMap<String, CommonTypeEntity> modelTypes;

    public ModelTypesResponse(String content) {
        super(content);
    }

    public LinkedHashMap<String, CommonTypeEntity> getModelTypes() {
        return modelTypes;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                // Read from the reply root; a missing key throws and leaves modelTypes null.
                JSONArray array = json.getJSONArray("modelTypes");
                // An empty array leaves the map null and keeps the earlier cache.
                if (array != null && array.length() != 0) {
                    modelTypes = new LinkedHashMap<String, CommonTypeEntity>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // For example, type 2 with name "y" is stored under the key "2"; a
                        // duplicate type keeps its first position but takes the newer name.
                        modelTypes.put(String.valueOf(jsonObject.optInt("type")), new CommonTypeEntity(
                                jsonObject.optInt("type"), jsonObject.optString("name")
                        ));
                    }
                    if (modelTypes.size() > 0) {
                        PreferenceUtil.put("ModelType", "ModelType", json.toString());
                        // The application gets this same map instance, not a copy.
                        MMApplication.getInstance().setCommonTypeMap(modelTypes);
                    }
                }
            } catch (JSONException e1) {
                LogUtil.log(e1.getMessage());
            }
        }
    }
}
