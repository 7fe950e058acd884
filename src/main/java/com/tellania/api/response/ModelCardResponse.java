/*
 * Parses a model card and its source images from "extra". The outcome is also reduced to a state
 * flag: 1 when the response code is non-zero, 0 otherwise. The card's fields are stored in a
 * generic ItemEntity. Each element of "originalImages" becomes an ImageEntity with position, URL
 * and id.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.ImageEntity;
import com.tellania.entity.ItemEntity;

import net.ralrodex.frameworks.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelCardResponse extends PagedResponse {

    public ModelCardResponse(String json) {
        super(json);
    }

    private ArrayList<ImageEntity> images;

    public ArrayList<ImageEntity> getImages() {
        return images;
    }

    public ItemEntity getModelCard() {
        return modelCard;
    }

    private ItemEntity modelCard;

    /**
     * Stays 0 on a JSON parsing failure, since only a non-zero code sets it to 1, so callers also
     * need to check for a null card or images.
     */
    private int state = 0;  //状态  0 成功    1 失败

    public int getState() {
        return state;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() != 0) {
            //异常
            state = 1;
        } else {
            try {
                // Both keys are required; a missing one is logged and leaves modelCard and images
                // null.
                JSONArray m = json.getJSONObject("extra").getJSONArray("originalImages");
                JSONObject card = json.getJSONObject("extra").getJSONObject("modelCard");


                // The mapping into ItemEntity is: id to kind, type to count, status to total,
                // created to description, url to title. Readers of getModelCard must use the
                // matching getters.
                modelCard = new ItemEntity();
                modelCard.setKind(card.optInt("id"));
                modelCard.setCount(card.optInt("type"));
                modelCard.setTotal(card.optInt("status"));
                modelCard.setDescription(card.optString("created"));
                modelCard.setTitle(card.optString("url"));
                // Images keep server order; position is stored on each image and is not used to
                // reorder the list.
                images = new ArrayList<ImageEntity>();
                for (int i = 0; i < m.length(); i++) {
                    JSONObject js = m.getJSONObject(i);
                    ImageEntity image = new ImageEntity();
                    image.setIndex(js.optInt("position"));
                    image.setUrl(js.optString("url"));
                    image.setId(js.optString("image_id"));
                    images.add(image);
                }


            } catch (JSONException e) {
                //转化异常
                LogUtil.log(e.getMessage());
            }
        }
    }

}
