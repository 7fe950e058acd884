/*
 * Reads one photographer's profile from "extra.cameraman" via CameraManEntity.fromJson. It then
 * attaches the photos from "extra.listPhoto" as ImageEntity objects in server order. Both keys are
 * required. A missing cameraman leaves cameraMan null, and a missing listPhoto leaves it without
 * images.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.CameraManEntity;
import com.tellania.entity.ImageEntity;

import net.ralrodex.frameworks.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraManDetailResponse extends PagedResponse {

    private CameraManEntity cameraMan;

    public CameraManDetailResponse(String json) {
        super(json);
    }


    public CameraManEntity getCameraMan() {
        return cameraMan;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONObject obj = json.getJSONObject("extra");
                //用户信息
                cameraMan = CameraManEntity.fromJson(obj.getJSONObject("cameraman"));

                JSONArray list = obj.getJSONArray("listPhoto");
                if (list != null && list.length() != 0) {
                    JSONArray array = obj.optJSONArray("listPhoto");
                    ArrayList<ImageEntity> listImage = new ArrayList<ImageEntity>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is read from list, the same "listPhoto" array that array
                        // was also taken from.
                        JSONObject objPhoto = list.getJSONObject(i);

                        ImageEntity image = ImageEntity.fromJson(objPhoto);
                        listImage.add(image);

                    }
                    // The image list is set only when the photo array is non-empty, so an empty
                    // listPhoto leaves the entity's image list as fromJson left it.
                    cameraMan.setImageList(listImage);
                }


            } catch (JSONException e) {
                LogUtil.log(e.getMessage());
            }
        }
    }


}
