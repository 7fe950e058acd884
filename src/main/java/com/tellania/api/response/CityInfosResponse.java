/*
 * Parses the city list from a successful reply and, when it is not empty, caches the raw JSON in
 * preferences and gives the cities to the MMApplication singleton.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.application.MMApplication;
import com.tellania.entity.AddressEntity;

import net.ralrodex.frameworks.util.PreferenceUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 城市信息
 */
public class CityInfosResponse extends PagedResponse {

    private List<AddressEntity> cities;

    public CityInfosResponse(String content) {
        super(content);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            cities = AddressEntity.parseCityResults(json);
            // An empty or null result leaves both the cached copy and the application's cities
            // untouched.
            if (cities != null && cities.size() > 0) {
                PreferenceUtil.put("CityInfos", "CityInfos", json.toString());
                MMApplication.getInstance().setCities(cities);
            }
        }
    }
}
