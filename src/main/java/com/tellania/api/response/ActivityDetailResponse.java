/*
 * Builds one ActivityEntity from the "extra" object of a successful reply. ActivityEntity.fromJson
 * fills the base fields, then this class adds enroll id, enroll flag, price text and the list of
 * attendee avatar URLs.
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
 * 活动详情
 */
public class ActivityDetailResponse extends PagedResponse {
    private ActivityEntity activity;

    public ActivityDetailResponse(String content) {
        super(content);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // Code 0 means success; on any other code, activity stays null.
        if (getCode() == 0) {
            try {
                // A missing "extra" throws here, so activity stays null and the error is only
                // logged.
                JSONObject extraObject = json.getJSONObject("extra");
                activity = ActivityEntity.fromJson(extraObject);
                // The opt getters return "" or 0 when a key is absent, so a reply without enroll
                // data still parses.
                activity.setEnrollId(extraObject.optString("enrollId"));
                activity.setEnrollStatus(extraObject.optInt("flag"));
                activity.setPriceStr(extraObject.optString("pay_amount_unit"));
                JSONArray avatars = extraObject.optJSONArray("modelHeadUrlList");
                // A missing or empty avatar array leaves the attendee avatars unset rather than
                // setting an empty list.
                if (avatars != null && avatars.length() != 0) {
                    List<String> avatarList = new ArrayList<>();
                    for (int i = 0; i < avatars.length(); i++) {
                        avatarList.add(avatars.getString(i));
                    }
                    activity.setAttendAvatar(avatarList);
                }
            } catch (JSONException e) {
                // An exception after fromJson leaves activity set but without the later fields.
                LogUtil.log(e.getMessage());
            }
        }
    }

    public ActivityEntity getActivity() {
        return activity;
    }
}
