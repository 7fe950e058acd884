/*
 * Parses the top-level "photoTypeList" into an ordered map from each type id, as a string, to its
 * CommonTypeEntity. After a successful parse with entries, the raw response is stored under the
 * "CameraMan_Type" preference, replacing any earlier copy. The map is then handed to the
 * application instance.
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

/**
 * @ClassName : PhotoTypeMapResponse.
 */
public class PhotoTypeMapResponse extends PagedResponse {

    public PhotoTypeMapResponse(String json) {
        super(json);
    }

    private LinkedHashMap<String, CommonTypeEntity> typeMap;

    public LinkedHashMap<String, CommonTypeEntity> getTypeMap() {
        return typeMap;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONArray array = json.getJSONArray("photoTypeList");
                if (array != null && array.length() != 0) {
                    typeMap = new LinkedHashMap<String, CommonTypeEntity>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        CommonTypeEntity type = new CommonTypeEntity(obj.optInt("type"), obj.optString("name"));
                        // Example: type 3 is stored under key "3"; a repeated type replaces the
                        // earlier entity but keeps its original position.
                        typeMap.put(String.valueOf(obj.optInt("type")), type);
                    }
                    // Unlike the Biz_Type save, this write is unconditional, and the application
                    // receives the same map reference this response returns.
                    if (typeMap.size() > 0) {
                        PreferenceUtil.put("CameraMan_Type", "CameraMan_Type", json.toString());
                        MMApplication.getInstance().setThirdCommonTypeMap(typeMap);
                    }

                }
            } catch (JSONException e) {
                LogUtil.log(e.getMessage());
            }

        }
    }

}
