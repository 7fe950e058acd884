/*
 * Turns "extra.cameramanList" into CameraManEntity objects, reading every field with opt*, so
 * missing keys become empty strings or 0 rather than errors. Each entry is marked as user type 2,
 * and a non-empty cover image replaces the avatar. The list is created before the emptiness check,
 * so a successful response with an empty array yields an empty list rather than null.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.CameraManEntity;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraManListResponse extends PagedResponse {

    private List<CameraManEntity> cameraMen;

    public CameraManListResponse(String json) {
        super(json);
    }

    public List<CameraManEntity> getCameraMen() {
        return cameraMen;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONObject obj = json.getJSONObject("extra");
                JSONArray array = obj.getJSONArray("cameramanList");
                // Still null when the code is non-zero or when "extra" or "cameramanList" is
                // missing, because getJSONObject and getJSONArray throw before this line.
                cameraMen = new ArrayList<CameraManEntity>();
                if (array != null && array.length() != 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject photo = array.getJSONObject(i);
                        CameraManEntity cameraMan = new CameraManEntity();
                        cameraMan.setAvatar(photo.optString("headerurl"));
                        cameraMan.setUid(photo.optString("user_id"));
                        cameraMan.setGender(photo.optInt("sex"));
                        cameraMan.setName(photo.optString("nick"));
                        cameraMan.setCityName(photo.optString("regionName"));
                        cameraMan.setCameraType(photo.optInt("photo_special"));
                        cameraMan.setCover(photo.optString("coverurl"));
                        cameraMan.setCertStatus(photo.optInt("cert_status"));

                        // User type is fixed at 2 for every entry here rather than read from the
                        // response.
                        cameraMan.setUserType(2);
                        //强制把 头像设置为 封面
                        if (StringUtil.isNotEmpty(cameraMan.getCover())) {
                            cameraMan.setAvatar(cameraMan.getCover());
                        }

                        cameraMen.add(cameraMan);
                    }

                }
            } catch (JSONException e) {
                LogUtil.log(e.getMessage());
            }
        }
    }

}
