/*
 * Parses "extra.bannerList" into BannerEntity objects, passing each element to
 * BannerEntity.fromJson and keeping server order.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.BannerEntity;

import net.ralrodex.frameworks.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName : BannerListResponse.
 */
public class BannerListResponse extends PagedResponse {

    public BannerListResponse(String json) {
        super(json);
    }

    /**
     * Null until a successful parse finds at least one banner, so callers need to handle null as
     * well as a list.
     */
    private List<BannerEntity> banners;

    public List<BannerEntity> getBanners() {
        return banners;
    }


    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONArray array = json.getJSONObject("extra").getJSONArray("bannerList");
                if (array != null && array.length() != 0) {
                    banners = new ArrayList<BannerEntity>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        BannerEntity banner = BannerEntity.fromJson(obj);
                        banners.add(banner);
                    }
                }
            } catch (JSONException e) {
                // A JSONException from any step, whether a missing extra or bannerList key or a
                // failing element, is only logged. Banners parsed before the failure remain in the
                // list.
                LogUtil.log(e.getMessage());
            }
        }
    }

}
