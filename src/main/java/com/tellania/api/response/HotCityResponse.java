/*
 * Parses the hot-city list from a successful reply and, when it is not empty, caches the raw JSON
 * and hands the list to the application through setDistricts.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.application.MMApplication;
import com.tellania.entity.AddressEntity;

import net.ralrodex.frameworks.util.PreferenceUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 热门城市
 */
public class HotCityResponse extends PagedResponse {
    private List<AddressEntity> hotCities;

    public HotCityResponse(String content) {
        super(content);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            hotCities = AddressEntity.parseCities(json);
            // The size check keeps an empty reply from clearing the earlier cache.
            if (hotCities != null && hotCities.size() > 0) {
                PreferenceUtil.put("HotCityInfos", "HotCityInfos", json.toString());
                // The hot cities are stored through the districts setter.
                MMApplication.getInstance().setDistricts(hotCities);
            }
        }
    }

    public List<AddressEntity> getHotCities() {
        return hotCities;
    }
}
