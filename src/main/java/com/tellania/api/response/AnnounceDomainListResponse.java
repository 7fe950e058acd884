/*
 * Reads "annouceDomainList" from the top level of the response, not from "extra". Each element's
 * nested "annouce" object becomes an ActivityEntity. Each entity also gets the element's
 * participant count and, when present, the participant avatar URLs from "modelHeaderList". The
 * result list is null unless the code is 0 and the array has entries.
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

public class AnnounceDomainListResponse extends PagedResponse {

    private List<ActivityEntity> announces;

    public AnnounceDomainListResponse(String json) {
        super(json);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONArray array = json.getJSONArray("annouceDomainList");
                if (array != null && array.length() != 0) {
                    announces = new ArrayList<ActivityEntity>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        ActivityEntity activity = ActivityEntity.fromJson(obj.getJSONObject("annouce"));
                        // modelCount is required: an element without it ends parsing, and only the
                        // entries added so far are kept.
                        activity.setAttendCount(obj.getInt("modelCount"));
                        //支持人头
                        JSONArray attendAvatarList = obj.optJSONArray("modelHeaderList");
                        if (attendAvatarList != null && attendAvatarList.length() > 0) {
                            // When modelHeaderList is missing or empty, setAttendAvatar is never
                            // called, so the entity keeps whatever avatar list it already held.
                            List<String> avatars = new ArrayList<String>();
                            activity.setAttendAvatar(avatars);
                            for (int j = 0; j < attendAvatarList.length(); j++) {
                                avatars.add(attendAvatarList.getString(j));
                            }
                        }
                        announces.add(activity);
                    }
                }
            } catch (JSONException e) {
                LogUtil.log(e.getMessage());
            }
        }
    }

    public List<ActivityEntity> getAnnounces() {
        return announces;
    }

}
