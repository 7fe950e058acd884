/*
 * Wraps one banner-list call: getUrl supplies the endpoint, and parseResponse turns the raw reply
 * body into a BannerListResponse for the caller.
 */
package com.tellania.api.request;

import com.tellania.api.response.BannerListResponse;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * 轮播图
 */
public class BannerFormalRequest extends AsyncHttpHandler {
    /**
     * Banner type chosen by the caller; stays 0 until setBannerType is called.
     */
    private int bannerType;

    @Override
    public String getUrl() {
        // The "%s%s" pattern only joins the server prefix and the service path, so the prefix must
        // keep its trailing slash.
        return String.format("%s%s", "http://www.app.example:8080/mmnet_server/", "bannerFormal/getBannerFormal");
    }

    @Override
    public XXBaseResponse parseResponse(String content) {
        return new BannerListResponse(content);
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }
}
