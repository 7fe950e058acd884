/*
 * Parses the province list from a successful reply and shares it. When the list is not empty, the
 * raw JSON is cached in preferences and the provinces are handed to the MMApplication singleton.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.application.MMApplication;
import com.tellania.entity.AddressEntity;

import net.ralrodex.frameworks.util.PreferenceUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 省市信息
 */
public class AddressInfosResponse extends PagedResponse {
    private List<AddressEntity> addresses;

    public AddressInfosResponse(String content) {
        super(content);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            addresses = AddressEntity.parseProvinces(json);
            // The non-empty check keeps an empty or failed parse from replacing the cached copy
            // and the list already in the application.
            if (addresses != null && addresses.size() > 0) {
                // The whole reply text is stored, not just the parsed list.
                PreferenceUtil.put("AddressInfos", "AddressInfos", json.toString());
                MMApplication.getInstance().setProvinces(addresses);
            }
        }
    }

    public List<AddressEntity> getAddresses() {
        return addresses;
    }
}
