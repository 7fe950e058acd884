/*
 * Builds a BizEntity from "extra.biz" on a successful response. It copies the name, signature,
 * business type, avatar, website, certification status and collect flag. Every field is read with
 * opt*, so absent keys give empty strings or 0 rather than failing. Only a missing extra or biz
 * object aborts, leaving biz null.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.BizEntity;
import com.tellania.entity.CommonTypeEntity;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizInfoResponse extends PagedResponse {

    public BizInfoResponse(String json) {
        super(json);
    }

    private BizEntity biz;

    public BizEntity getBiz() {
        return biz;
    }


    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (getCode() == 0) {
            try {
                JSONObject obj = json.getJSONObject("extra").getJSONObject("biz");
                if (obj != null) {
                    biz = new BizEntity();
                    biz.setName(obj.optString("nick"));
                    biz.setSummary(obj.optString("sign"));
                    // The type id and display name come from two separate keys and are paired into
                    // one CommonTypeEntity; missing ones become 0 and an empty string.
                    CommonTypeEntity bizType = new CommonTypeEntity(obj.optInt("biz_type"), obj.optString("biz_type_name"));
                    biz.setBizType(bizType);
                    biz.setAvatar(obj.optString("url"));
                    biz.setOfficialUrl(obj.optString("biz_website"));
                    biz.setCertStatus(obj.optInt("cert_status"));
                    biz.setIsCollect(obj.optInt("isCollect"));
                }
            } catch (JSONException e) {
                LogUtil.log(e.getMessage());
            }
        }
    }

}
