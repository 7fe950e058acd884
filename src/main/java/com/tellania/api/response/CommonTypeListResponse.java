/*
 * Parses "extra.list" into CommonTypeEntity objects, pairing each "id" with its "enum_name". It
 * keeps a parallel array of the names in the same positions. On the first successful parse with
 * entries, the whole raw response is stored under preference file and key "Biz_Type". Later parses
 * do not overwrite that stored copy.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.CommonTypeEntity;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonTypeListResponse extends PagedResponse {

    private List<CommonTypeEntity> types;
    /**
     * names[i] holds the name of types.get(i). Both stay null unless the array has entries, and a
     * mid-loop failure leaves the later slots null.
     */
    private String[] names;

    public CommonTypeListResponse(String json) {
        super(json);
    }


    public List<CommonTypeEntity> getTypes() {
        return types;
    }


    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONArray array = json.getJSONObject("extra").getJSONArray("list");
                if (array != null && array.length() != 0) {
                    types = new ArrayList<CommonTypeEntity>();
                    names = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        CommonTypeEntity type = new CommonTypeEntity();
                        type.setName(obj.getString("enum_name"));
                        type.setType(obj.getInt("id"));
                        // The array is sized to the full JSON length up front, so it is filled
                        // position by position in step with the list.
                        names[i] = type.getName();
                        types.add(type);
                    }

                    if (types.size() > 0) {
                        // The whole response JSON is stored, not just the list; a failure in the
                        // loop skips the save entirely.
                        if (!PreferenceUtil.exists("Biz_Type", "Biz_Type")) {
                            PreferenceUtil.put("Biz_Type", "Biz_Type", json.toString());
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.log(e.getMessage());
            }
        }
    }


    public String[] getNames() {
        return names;
    }
}
