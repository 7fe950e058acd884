package com.tellania.server;

import com.tellania.server.Store.Announcement;
import com.tellania.server.Store.Card;
import com.tellania.server.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * The JSON shapes the app's response classes read: the envelope, users in each role, photos,
 * announcements. Ids go out as ints (image and group ids as strings), flags as 0/1 ints, times as
 * "yyyy-MM-dd HH:mm:ss".
 */
final class Shapes {
    static final String IMAGE_BASE = "http://app.example:8080/app_server/img/";

    private Shapes() {
    }

    /** A JSONObject from key, value pairs. */
    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONArray arr(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object item : items) {
            a.put(item);
        }
        return a;
    }

    static JSONObject envelope(int code, String msg, JSONObject extra) {
        return obj("code", code, "msg", msg, "extra", extra == null ? new JSONObject() : extra);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String imageUrl(String imageId) {
        return imageId == null || imageId.isEmpty() ? "" : IMAGE_BASE + imageId + ".jpg?id=" + imageId;
    }

    /** The card's picture is its first image; the query names the card, so each save has its own URL. */
    static String cardUrl(Card card) {
        return card == null || card.images.isEmpty() ? ""
                : imageUrl(card.images.firstEntry().getValue()) + "&card=" + card.id;
    }

    static String chatName(int userId) {
        return "mmuser_" + userId;
    }

    /** The signed-in user, with every name key the login and role-registration parsers read. */
    static JSONObject userInfo(User u) {
        return obj("id", u.id, "user_id", u.id, "user_type", u.type, "user_token", u.token,
                "url", imageUrl(u.avatar), "nick", u.nick, "name", u.nick, "sign", u.sign,
                "description", u.sign, "sex", u.sex, "cert_status", u.certStatus, "login_type", u.loginType,
                "phone", u.phone, "region", u.region);
    }

    /** ModelObj, relative to the viewer (null = anonymous). */
    static JSONObject model(Store store, User u, User viewer) {
        return merge(person(store, u, viewer), obj("waist", u.waist, "hip", u.hip, "chest", u.chest,
                "height", u.height, "weight", u.weight, "type", u.modelType, "label", u.label,
                "countPraiseNum", u.praisedBy.size(), "model_card_status", u.card == null ? 0 : 1,
                "model_card_url", cardUrl(u.card), "easemobModelUserId", chatName(u.id), "coverurl", cover(u)));
    }

    /** CameramanObj, with the list keys (headerurl, coverurl) as well. */
    static JSONObject cameraman(Store store, User u, User viewer) {
        return merge(person(store, u, viewer), obj("photo_device", u.photoDevice, "photo_age", u.photoAge,
                "photo_special", u.photoSpecial, "headerurl", imageUrl(u.avatar), "coverurl", cover(u)));
    }

    /** The business of biz/getBizByUserId. */
    static JSONObject biz(Store store, User u, User viewer) {
        return merge(person(store, u, viewer), obj("biz_type", u.bizType,
                "biz_type_name", store.bizTypeName(u.bizType), "biz_website", u.website));
    }

    /** What every role shares: ids, names, avatar, place, cert and the viewer's collect flag. */
    private static JSONObject person(Store store, User u, User viewer) {
        JSONObject city = store.city(u.region);
        String cityName = city == null ? "" : city.optString("name");
        return obj("id", u.id, "user_id", u.id, "user_type", u.type, "url", imageUrl(u.avatar),
                "nick", u.nick, "name", u.nick, "sign", u.sign, "sex", u.sex, "cert_status", u.certStatus,
                "region", u.region, "regionCode", u.region, "cityName", cityName, "regionName", cityName,
                "provinceName", city == null ? "" : city.optString("provinceName"),
                "isCollect", viewer != null && store.isCollected(viewer.id, u.id) ? 1 : 0);
    }

    /** A list cover: the first photo, or "" (the app then keeps the avatar). */
    private static String cover(User u) {
        return u.photos.isEmpty() ? "" : imageUrl(u.photos.get(0));
    }

    static JSONObject photo(String imageId) {
        return obj("id", imageId, "photo", imageId, "url", imageUrl(imageId));
    }

    static JSONArray photos(User u) {
        JSONArray a = new JSONArray();
        for (String id : u.photos) {
            a.put(photo(id));
        }
        return a;
    }

    /** AnnouceObj with the publisher's keys; status is the caller's to give. */
    static JSONObject announcement(Store store, Announcement a, int status) {
        User p = store.users.get(a.publisherId);
        JSONObject city = store.city(a.region);
        String cityName = city == null ? "" : city.optString("name");
        int enrolled = store.enrolmentsOf(a.id).size();
        return obj("id", a.id, "title", a.title, "phone", p == null ? "" : p.phone,
                "pay", String.valueOf(a.payAmount), "pay_amount", a.payAmount, "pay_unit", a.payUnit,
                "sex", a.sex, "count", a.count, "start_time", time(a.start * 1000), "end_time", time(a.end * 1000),
                "created", time(a.created), "content", a.content, "status", status,
                "annouce_auth_failure_reason", a.reason, "modelCount", enrolled,
                "easemob_action_group", a.groupId, "cityName", cityName, "regionName", cityName,
                "provinceName", city == null ? "" : city.optString("provinceName"), "regionCode", a.region,
                "address", a.address, "user_id", a.publisherId, "name", p == null ? "" : p.nick,
                "annoIssueLogo", p == null ? "" : imageUrl(p.avatar), "header", p == null ? "" : imageUrl(p.avatar),
                "annouceType", a.publisherType, "cert_status", p == null ? 0 : p.certStatus);
    }

    static JSONObject merge(JSONObject into, JSONObject from) {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String k = keys.next();
            put(into, k, from.opt(k));
        }
        return into;
    }
}
