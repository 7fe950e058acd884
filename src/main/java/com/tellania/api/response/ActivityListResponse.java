/*
 * Parses the activity list from "extra.modelAnnouceList", building each entry with
 * ActivityEntity.fromJson. It then replaces the publisher's avatar with the entry's own "header"
 * value. The list stays null on a non-zero code or an empty array.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.ActivityEntity;

import net.ralrodex.frameworks.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表
 * @ClassName : ActivityListResponse.
 */
public class ActivityListResponse extends PagedResponse {


    private List<ActivityEntity> activities;


    public ActivityListResponse(String json) {
        super(json);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONArray array = json.getJSONObject("extra").getJSONArray("modelAnnouceList");
                if (array != null && array.length() != 0) {
                    activities = new ArrayList<ActivityEntity>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        ActivityEntity activity = ActivityEntity.fromJson(obj);
                        //覆盖头像地址
                        String url = obj.optString("header");
                        activity.getPublisher().setAvatar(url);
                        activities.add(activity);
                    }
                }
            } catch (JSONException e) {
                // A missing "extra" or array key is logged and leaves activities null; entries
                // added before a failing element remain.
                LogUtil.log(e.getMessage());
            }
        }
    }

    public List<ActivityEntity> getActivities() {
        return activities;
    }

}
