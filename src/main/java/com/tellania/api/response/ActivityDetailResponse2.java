/*
 * Turns a successful response's "extra" object into one activity with its id and title, plus the
 * models attached to it. Models are kept in server order in a list. A second map records, by user
 * id, the list position of each model whose status is 7, so callers can reach those entries
 * without scanning the list. Both stay null when the response code is non-zero or "modelList" is
 * absent or empty.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.ActivityEntity;
import com.tellania.entity.ModelEntity;

import net.ralrodex.frameworks.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailResponse2 extends PagedResponse {

    private List<ModelEntity> models;
    /**
     * Keys are model uids and values are indexes into models; only entries with status 7 are
     * present.
     */
    private Map<String, Integer> modelIndex;
    private ActivityEntity activity;

    public ActivityDetailResponse2(String json) {
        super(json);
    }

    @Override
    public void parseJson(JSONObject json) {
        // The base class parses first, and the fields below are filled only when getCode() is then
        // 0.
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONObject extra = json.getJSONObject("extra");

                activity = new ActivityEntity();

                // getString throws on a missing key, so a response without annouceId or title
                // stops here and is only logged, with activity already created.
                activity.setAid(extra.getString("annouceId"));
                activity.setTitle(extra.getString("title"));
                JSONArray array = extra.optJSONArray("modelList");
                if (array != null && array.length() != 0) {
                    models = new ArrayList<ModelEntity>();
                    modelIndex = new HashMap<String, Integer>();
                    //用户信息
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        ModelEntity model = new ModelEntity();
                        model.setName(obj.getString("nick"));
                        model.setUid(obj.getString("modelUserId"));
                        model.setGender(obj.getInt("sex"));
                        model.setAvatar(obj.getString("url"));
                        model.setModelCardUrl(obj.optString("model_card_url"));
                        models.add(model);
                        //记录 status 为 7 的模特下标
                        if (obj.getInt("status") == 7) {
                            modelIndex.put(model.getUid(), i);
                        }
                    }
                }
            } catch (JSONException e) {
                // A missing required field ends parsing and is only logged: models already added
                // stay in the list, and later ones are dropped.
                LogUtil.log(e.getMessage());
            }
        }
    }

    public ActivityEntity getActivity() {
        return activity;
    }

    public List<ModelEntity> getModels() {
        return models;
    }

    public Map<String, Integer> getModelIndex() {
        return modelIndex;
    }

}
