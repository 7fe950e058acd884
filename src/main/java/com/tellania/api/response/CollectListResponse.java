/*
 * Parses a list of collected users from "extra.listCollect", where the shared "collectType"
 * decides how every element is built. Type 3 produces BizEntity objects carrying a business type.
 * Any other type produces plain UserEntity objects with city and gender. Both then get name,
 * avatar, certification status, uid and the collect type as user type. The list is created before
 * the emptiness check, so an empty array gives an empty list.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.BizEntity;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.UserEntity;

import net.ralrodex.frameworks.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectListResponse extends PagedResponse {

    private List<UserEntity> collects;

    public CollectListResponse(String json) {
        super(json);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                // optInt gives 0 when collectType is absent, which sends every element down the
                // plain-user branch.
                final int userType = json.getJSONObject("extra").optInt("collectType");
                JSONArray array = json.getJSONObject("extra").getJSONArray("listCollect");
                collects = new ArrayList<UserEntity>();
                if (array != null && array.length() != 0) {
                    //用户信息
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject photo = array.getJSONObject(i);

                        UserEntity user;
                        // Biz entries take the type label from "typeName", whereas BizInfoResponse
                        // reads "biz_type_name" for the same pairing.
                        if (userType == 3) {
                            user = new BizEntity();
                            ((BizEntity) user).setBizType(new CommonTypeEntity(photo.optInt("biz_type"), photo.optString("typeName")));
                        } else {
                            user = new UserEntity();
                            user.setCityName(photo.optString("cityName"));
                            user.setGender(photo.optInt("sex"));
                        }

                        user.setName(photo.optString("nick"));
                        user.setAvatar(photo.optString("url"));
                        user.setCertStatus(photo.optInt("cert_status"));
                        user.setUid(photo.optString("user_id"));
                        // Every element gets the same user type, taken from the list-level
                        // collectType rather than from the element itself.
                        user.setUserType(userType);

                        collects.add(user);


                    }

                }
            } catch (JSONException e) {
                LogUtil.log(e.getMessage());
            }
        }
    }

    public List<UserEntity> getCollects() {
        return collects;
    }

}
