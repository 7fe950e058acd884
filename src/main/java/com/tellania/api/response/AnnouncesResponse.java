/*
 * Turns the "annouceList" array inside "extra" into a list of ActivityEntity items, one per
 * announcement. Each item gets a UserEntity publisher built from the issuer fields, plus place,
 * pay, title, count, status, start time and a tag-id array.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.ActivityEntity;
import com.tellania.entity.UserEntity;

import net.ralrodex.frameworks.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通告列表
 */
public class AnnouncesResponse extends PagedResponse {
    private List<ActivityEntity> announces;

    public AnnouncesResponse(String content) {
        super(content);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // On a non-zero code, announces stays null.
        if (getCode() == 0) {
            try {
                JSONObject extraObject = json.getJSONObject("extra");
                // getJSONArray throws when the key is absent, so a reply without the list leaves
                // announces null and only logs.
                JSONArray announcesArray = extraObject.getJSONArray("annouceList");
                // An empty array also leaves announces null, not an empty list, so callers must
                // check for null.
                if (announcesArray != null && announcesArray.length() != 0) {
                    announces = new ArrayList<ActivityEntity>();
                    for (int i = 0; i < announcesArray.length(); i++) {
                        JSONObject announceObj = announcesArray.getJSONObject(i);
                        ActivityEntity activity = new ActivityEntity();
                        // The opt getters fill missing strings with "" and missing numbers with 0,
                        // so a sparse entry still yields an item.
                        activity.setAid(announceObj.optString("id"));
                        // The publisher object holds only a display name and a cert status.
                        UserEntity publisher = new UserEntity();
                        publisher.setName(announceObj.optString("issuernick"));
                        publisher.setCertStatus(announceObj.optInt("issuercertstatus"));
                        activity.setPublisher(publisher);

                        activity.setGender(announceObj.optInt("sex"));
                        activity.setDetailAddress(announceObj.optString("address"));
                        activity.setCityName(announceObj.optString("regionName"));
                        activity.setPriceUnit(announceObj.optInt("pay_unit"));
                        activity.setPrice(announceObj.optString("pay_amount"));
                        activity.setTitle(announceObj.optString("title"));
                        activity.setCount(announceObj.optInt("count"));
                        activity.setStatus(announceObj.optInt("status"));
                        activity.setStartTime(announceObj.optString("start_time"));
                        // Each iconList entry is an object; for example
                        // [{"tag_id":3},{"tag_id":7}] becomes the array {3, 7}.
                        JSONArray tagsArr = announceObj.optJSONArray("iconList");
                        if (tagsArr != null && tagsArr.length() > 0) {
                            int[] tagList = new int[tagsArr.length()];
                            for (int j = 0; j < tagsArr.length(); j++) {
                                // A non-object entry throws here, which ends the loop and leaves
                                // only the items added before it.
                                JSONObject tagObj = tagsArr.getJSONObject(j);
                                tagList[j] = tagObj.optInt("tag_id");
                            }
                            activity.setTagList(tagList);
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
