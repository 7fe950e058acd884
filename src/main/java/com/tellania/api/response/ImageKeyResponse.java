/*
 * Reads an image key and an image id from "extra" of a successful response.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONObject;

/**
 * @ClassName : ImageKeyResponse.
 */
public class ImageKeyResponse extends PagedResponse {

    public ImageKeyResponse(String json) {
        super(json);
    }

    /**
     * Both stay null when the code is non-zero. A missing image_id after a present image_key
     * leaves imageKey set and imageId null.
     */
    private String imageKey, imageId;

    public String getImageKey() {
        return imageKey;
    }

    public String getImageId() {
        return imageId;
    }


    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {

                JSONObject extra = json.getJSONObject("extra");

                imageKey = extra.getString("image_key");
                imageId = extra.getString("image_id");
            } catch (Exception e) {
                // Catches every Exception, not only JSONException, and only logs its message.
                LogUtil.log(e.getMessage());
            }
        }
    }

}
