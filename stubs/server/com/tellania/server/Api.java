/*
 * Maps each API path to a handler in a route table built by the constructor, and each handler
 * reads and changes the shared Store and shapes its answer through Shapes. call expects a path
 * that knows accepts, since the route lookup has no fallback. Under the store's lock, call wraps
 * the parameters and header in a Req, records the header per path, and answers code 6 when user_id
 * names a stored user and a non-empty user_token differs from that user's token. Otherwise the
 * handler runs, and any Fail it throws becomes an envelope carrying its code and message. Req
 * picks the first non-empty value among alias keys, and finds the user from the given keys, then
 * user_id, then the header.
 */
package com.tellania.server;

import static com.tellania.server.Shapes.arr;
import static com.tellania.server.Shapes.envelope;
import static com.tellania.server.Shapes.imageUrl;
import static com.tellania.server.Shapes.obj;
import static com.tellania.server.Shapes.put;

import com.tellania.server.Store.Announcement;
import com.tellania.server.Store.Card;
import com.tellania.server.Store.Chat;
import com.tellania.server.Store.Collect;
import com.tellania.server.Store.Complaint;
import com.tellania.server.Store.Enrolment;
import com.tellania.server.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's API paths over the store: one handler per path, answering the envelope that the app's
 * response classes parse. Every call runs under the store's lock.
 */
final class Api {

    /** A refusal: the envelope's code (1 = business error, -2 = silent) and a readable msg. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: merged query and form parameters, and the user_id header. */
    final class Req {
        final Map<String, String> p;
        final String headerUserId;

        Req(Map<String, String> p, String headerUserId) {
            this.p = p;
            this.headerUserId = headerUserId == null ? "" : headerUserId.trim();
        }

        boolean has(String key) {
            return p.containsKey(key);
        }

        /** The first non-empty value among the keys, trimmed, or "". */
        String s(String... keys) {
            for (String k : keys) {
                String v = p.get(k);
                if (v != null && !v.trim().isEmpty()) {
                    return v.trim();
                }
            }
            return "";
        }

        int i(String key, int otherwise) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        long l(String key) {
            try {
                return Long.parseLong(s(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The user named by the first given key, else by the common user_id, else by the header. */
        User user(String... keys) {
            String id = s(keys);
            if (id.isEmpty()) {
                id = s("user_id");
            }
            if (id.isEmpty()) {
                id = headerUserId;
            }
            return userById(id);
        }

        User need(String... keys) {
            User u = user(keys);
            if (u == null) {
                throw new Fail(1, "Unknown user. Please sign in again.");
            }
            return u;
        }
    }

    private final Store store;
    private final Map<String, Function<Req, JSONObject>> routes = new HashMap<>();

    Api(Store store) {
        this.store = store;
        // reference data
        routes.put("pcd/getProvinceCityList", this::provinces);
        routes.put("pcd/getCityList", this::cities);
        routes.put("pcd/getHotCity", this::hotCities);
        routes.put("data/modeltypes", r -> typeList("modelTypes", "modelTypes"));
        routes.put("data/modellabel", r -> typeList("modelLabels", "modelLabels"));
        routes.put("data/phototypes", r -> typeList("photoTypes", "photoTypeList"));
        routes.put("enum/getEnumByTypeId", this::enums);
        routes.put("bannerFormal/getBannerFormal", this::banners);
        routes.put("version/checkClientUpdateStatus", r -> ok(obj("update", 0)));
        // account
        routes.put("sms/send", this::sendSms);
        routes.put("user/enroll", this::signUp);
        routes.put("user/signIn", this::signIn);
        routes.put("user/updatePassword", this::updatePassword);
        routes.put("user/logout", r -> ok(null));
        routes.put("user/onlyUserNick", this::nickFree);
        routes.put("user/isChat", this::isChat);
        routes.put("user/updateXGToken", this::pushToken);
        routes.put("user/addShareNum", this::shareCount);
        routes.put("complaint/saveComplaint", this::complaint);
        routes.put("user/getUserCertDetail", this::certDetail);
        routes.put("user/userCert", this::cert);
        routes.put("user/getUserByEaseMobName", this::chatUsers);
        routes.put("chat/saveChat", this::saveChat);
        // roles and profiles
        routes.put("model/saveModel", r -> register(r, 1));
        routes.put("cameraman/saveCameraman", r -> register(r, 2));
        routes.put("biz/saveBiz", r -> register(r, 3));
        routes.put("model/updateModel", r -> update(r, 1));
        routes.put("cameraman/updateCameraman", r -> update(r, 2));
        routes.put("biz/updateBiz", r -> update(r, 3));
        routes.put("model/getModelInfoByModelId", this::modelDetail);
        routes.put("cameraman/getCameramanByUserId", this::cameramanDetail);
        routes.put("biz/getBizByUserId", this::bizDetail);
        routes.put("model/praise", this::praise);
        routes.put("model/uploadModelPhoto", r -> addPhotos(r.need("model.user_id"), r.s("modelPhotoIdArr")));
        routes.put("cameraman/saveCameramanPhoto", r -> addPhotos(r.need("user_id"), r.s("photoStr")));
        routes.put("modelphoto/deleteModelPhoto",
                r -> deletePhotos(r.need("modelphoto.model_id"), r.s("modelPhotoIdArr")));
        routes.put("cameramanphoto/deleteCameramanPhoto",
                r -> deletePhotos(r.need("cameramanphoto.cameraman_id"), r.s("cameramanPhotoIdArr")));
        // model card
        routes.put("model/getModelCardStatus", this::cardStatus);
        routes.put("modelCard/getModelCard", this::card);
        routes.put("modelCard/saveModelCard", this::saveCard);
        // lists and collections
        routes.put("model/getToModelList", this::models);
        routes.put("cameraman/getCameramanList", this::cameramen);
        routes.put("collect/getCollectList", this::collectList);
        routes.put("collect/saveCollect", this::collect);
        routes.put("collect/cancelCollect", r -> uncollect(r, r.s("collect.collect_to")));
        routes.put("collect/batchCancelCollect", r -> uncollect(r, r.s("collectToStrs")));
        routes.put("collect/isCollect", this::isCollect);
        // announcements, enrolment, group chat
        routes.put("annouce/saveAnnouce", r -> saveAnnouncement(r, false));
        routes.put("annouce/updateAnnouce", r -> saveAnnouncement(r, true));
        routes.put("annouce/getAnnouceDetail", this::announcementDetail);
        routes.put("annouce/getAnnouceListByPiazzaTwo", this::square);
        routes.put("annouce/getAnnouceListByModel", this::byModel);
        routes.put("annouce/getAnnouceListByIssuer", this::byIssuer);
        routes.put("annouce/getAnnouceEnrollDetailList", this::enrolmentList);
        routes.put("action/saveAction", this::saveAction);
        routes.put("action/disableActionEnroll", this::cancelEnrolment);
        routes.put("action/getDiscussionGroupList", this::groupMembers);
        routes.put("action/disableActionDiscussionGroup", this::dissolveGroup);
        // upload tokens
        routes.put("upload/preimage", r -> {
            String id = store.newImageId();
            return ok(obj("image_id", id, "image_key", "img_" + id));
        });
        routes.put("upload/gentoken", r -> ok(obj("token", store.newUploadToken())));
    }

    boolean knows(String path) {
        return routes.containsKey(path);
    }

    /** Answers one API path; code 6 when user_id and user_token are both sent and don't match. */
    JSONObject call(String path, Map<String, String> params, String headerUserId) {
        synchronized (store) {
            Req r = new Req(params, headerUserId);
            store.userHeaders.put(path, r.headerUserId);
            User claimed = userById(r.s("user_id"));
            String token = r.s("user_token");
            if (claimed != null && !token.isEmpty() && !token.equals(claimed.token)) {
                return envelope(6, "Your sign-in has expired. Please sign in again.", null);
            }
            try {
                return routes.get(path).apply(r);
            } catch (Fail f) {
                return envelope(f.code, f.getMessage(), null);
            }
        }
    }

    private static JSONObject ok(JSONObject extra) {
        return envelope(0, "", extra);
    }

    private static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    private User userById(String id) {
        try {
            return store.users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** The page size sent, or the path's default. */
    private static int size(Req r, int defaultSize) {
        int size = r.i("size", defaultSize);
        return size > 0 ? size : defaultSize;
    }

    /** items[start, start + size). */
    private static <T> List<T> page(Req r, List<T> items, int defaultSize) {
        int start = Math.min(Math.max(0, r.i("start", 0)), items.size());
        return new ArrayList<>(items.subList(start, Math.min(start + size(r, defaultSize), items.size())));
    }

    /** Adds the envelope's total_count and page_now to a list answer. */
    private static JSONObject paged(JSONObject envelope, Req r, int total, int defaultSize) {
        put(envelope, "total_count", total);
        return put(envelope, "page_now", Math.max(0, r.i("start", 0)) / size(r, defaultSize));
    }

    private static Set<String> idList(String commaSeparated) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : commaSeparated.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    // ---- reference data ----

    private JSONObject provinces(Req r) {
        JSONArray out = new JSONArray();
        JSONArray provinces = store.reference.optJSONArray("provinces");
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject p = provinces.optJSONObject(i);
            JSONArray cities = new JSONArray();
            for (int j = 0; j < p.optJSONArray("cities").length(); j++) {
                JSONObject c = p.optJSONArray("cities").optJSONObject(j);
                cities.put(obj("city", obj("code", c.optInt("code"), "name", c.optString("name"),
                        "parent_id", p.optInt("code"))));
            }
            out.put(obj("province", obj("code", p.optInt("code"), "name", p.optString("name"), "parent_id", 0),
                    "cityList", cities));
        }
        return ok(obj("provinceDomainList", out));
    }

    private List<JSONObject> allCities() {
        List<JSONObject> list = new ArrayList<>();
        JSONArray provinces = store.reference.optJSONArray("provinces");
        for (int i = 0; i < provinces.length(); i++) {
            JSONArray cities = provinces.optJSONObject(i).optJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                list.add(store.city(cities.optJSONObject(j).optInt("code")));
            }
        }
        list.sort(Comparator.comparing(c -> c.optString("cityPinyin")));
        return list;
    }

    private JSONObject cities(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject c : allCities()) {
            out.put(obj("name", c.optString("name"), "code", c.optInt("code"), "cityPinyin", c.optString("cityPinyin")));
        }
        return ok(obj("cityListResult", out));
    }

    private JSONObject hotCities(Req r) {
        JSONArray out = new JSONArray();
        JSONArray codes = store.reference.optJSONArray("hotCities");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject c = store.city(codes.optInt(i));
            out.put(obj("code", c.optInt("code"), "name", c.optString("name"), "parent_id", c.optInt("parent_id")));
        }
        return ok(obj("cityList", out));
    }

    /** The type lists are read from the envelope's top level, not from extra. */
    private JSONObject typeList(String referenceKey, String answerKey) {
        return put(ok(null), answerKey, store.reference.optJSONArray(referenceKey));
    }

    private JSONObject enums(Req r) {
        JSONArray list = store.reference.optJSONObject("enums").optJSONArray(r.s("enum_type_id"));
        return ok(obj("list", list == null ? new JSONArray() : list));
    }

    /** Banners of the banner_type; a banner's user_type 0 shows to everyone, else to that viewer type. */
    private JSONObject banners(Req r) {
        JSONArray out = new JSONArray();
        JSONArray banners = store.reference.optJSONArray("banners");
        for (int i = 0; i < banners.length(); i++) {
            JSONObject b = banners.optJSONObject(i);
            int forType = b.optInt("user_type");
            if (b.optInt("banner_type") == r.i("banner_type", 0) && (forType == 0 || forType == r.i("user_type", 0))) {
                out.put(obj("id", b.optInt("id"), "imgurl", imageUrl(b.optString("image")), "title", b.optString("title"),
                        "direct_type", b.optInt("direct_type"), "direct_id", b.optInt("direct_id"),
                        "direct_url", b.optString("direct_url")));
            }
        }
        return ok(obj("bannerList", out));
    }

    // ---- account ----

    private String phone(Req r) {
        String phone = r.s("user.phone", "phone").replace(" ", "");
        if (phone.isEmpty()) {
            throw fail("Please enter your phone number.");
        }
        return phone;
    }

    private void checkSmsCode(Req r, String phone) {
        String code = r.s("user.check_code", "check_code", "checkCode");
        if (code.isEmpty() || !code.equals(store.smsCodes.get(phone))) {
            throw fail("The verification code is wrong. Please check the SMS and try again.");
        }
    }

    private static String newPassword(Req r) {
        String pw = r.s("user.pw", "password", "pw");
        if (pw.length() < 6) {
            throw fail("The password must have at least 6 characters.");
        }
        return pw;
    }

    private JSONObject sendSms(Req r) {
        store.newSmsCode(phone(r));
        return ok(null);
    }

    /** Sign-up: an account with no role yet (user_type 0); the SMS code is used up. */
    private JSONObject signUp(Req r) {
        String phone = phone(r);
        checkSmsCode(r, phone);
        String pw = newPassword(r);
        if (store.userByPhone(phone) != null) {
            throw fail("This phone number is already registered. Please sign in.");
        }
        store.smsCodes.remove(phone);
        return ok(obj("user", Shapes.userInfo(store.newUser(phone, pw))));
    }

    private JSONObject signIn(Req r) {
        User u = store.userByPhone(phone(r));
        if (u == null) {
            throw fail("No account uses this phone number.");
        }
        if (!u.checkPassword(r.s("user.pw", "password", "pw"))) {
            throw fail("The password is wrong.");
        }
        return ok(obj("userInfo", Shapes.userInfo(u)));
    }

    private JSONObject updatePassword(Req r) {
        String phone = phone(r);
        User u = store.userByPhone(phone);
        if (u == null) {
            throw fail("No account uses this phone number.");
        }
        checkSmsCode(r, phone);
        u.setPassword(newPassword(r));
        store.smsCodes.remove(phone);
        return ok(null);
    }

    private boolean nickTaken(String nick, User self) {
        for (User u : store.users.values()) {
            if (u != self && !nick.isEmpty() && u.nick.equalsIgnoreCase(nick)) {
                return true;
            }
        }
        return false;
    }

    /** extra.exist: 1 = the nick is free, 0 = taken (the app's reading). */
    private JSONObject nickFree(Req r) {
        return ok(obj("exist", nickTaken(r.s("userNick"), r.user()) ? 0 : 1));
    }

    /** Chat is allowed between two existing, different users, unless the receiver refuses chats. */
    private JSONObject isChat(Req r) {
        User from = r.user("user_id_from");
        User to = userById(r.s("user_id_to"));
        if (from == null || to == null) {
            return ok(obj("isChat", 0, "explain", "This user cannot be found."));
        }
        if (from == to) {
            return ok(obj("isChat", 0, "explain", "You cannot chat with yourself."));
        }
        if (to.refusesChat) {
            return ok(obj("isChat", 0, "explain", "This user does not accept chats."));
        }
        return ok(obj("isChat", 1, "explain", ""));
    }

    private JSONObject pushToken(Req r) {
        r.need("user.id").xgToken = r.s("user.xg_token");
        return ok(null);
    }

    private JSONObject shareCount(Req r) {
        r.need("userId").shareCount++;
        return ok(null);
    }

    private JSONObject complaint(Req r) {
        Complaint c = new Complaint();
        c.content = r.s("complaint.content");
        if (c.content.isEmpty()) {
            throw fail("Please write your feedback first.");
        }
        User u = r.user("complaint.user_id");
        c.userId = u == null ? 0 : u.id;
        c.created = now();
        store.complaints.add(c);
        return ok(null);
    }

    private JSONObject certDetail(Req r) {
        User u = r.need();
        return ok(obj("cert_status", u.certStatus, "user_type", u.type,
                "cert_img_url", imageUrl(u.certImages.get("cert_img")),
                "cert_biz_url", imageUrl(u.certImages.get("cert_biz")),
                "cert_code_url", imageUrl(u.certImages.get("cert_code")),
                "cert_tax_url", imageUrl(u.certImages.get("cert_tax")),
                "model_auth_failure_reason", u.certReason, "cameraman_auth_failure_reason", u.certReason,
                "biz_auth_failure_reason", u.certReason));
    }

    /** Stores the certificate image ids and puts the user under review (cert_status 1). */
    private JSONObject cert(Req r) {
        User u = r.need();
        int type = u.type != 0 ? u.type : r.i("user_type", 0);
        String[] keys = type == 3 ? new String[] {"cert_biz", "cert_code", "cert_tax"} : new String[] {"cert_img"};
        Map<String, String> images = new HashMap<>(u.certImages);
        for (String k : keys) {
            if (!r.s(k).isEmpty()) {
                images.put(k, r.s(k));
            }
        }
        for (String k : keys) {
            if (images.get(k) == null) {
                throw fail("Please add every certificate picture.");
            }
        }
        u.certImages.putAll(images);
        u.certStatus = 1;
        u.certReason = "";
        return ok(null);
    }

    private static final Pattern CHAT_NAME = Pattern.compile("mmuser_(\\d+)");

    /** The users behind the chat names (mmuser_<id>) found in any parameter. */
    private JSONObject chatUsers(Req r) {
        Set<User> found = new LinkedHashSet<>();
        for (String v : r.p.values()) {
            Matcher m = CHAT_NAME.matcher(v);
            while (m.find()) {
                User u = userById(m.group(1));
                if (u != null) {
                    found.add(u);
                }
            }
        }
        JSONArray out = new JSONArray();
        for (User u : found) {
            out.put(obj("id", u.id, "nick", u.nick, "userType", u.type, "url", imageUrl(u.avatar),
                    "easemobName", Shapes.chatName(u.id)));
        }
        return ok(obj("easeMobNameList", out));
    }

    private JSONObject saveChat(Req r) {
        User from = r.user("chat.chat_from", "chat.from", "from", "user_id_from", "fromUserId");
        User to = userById(r.s("chat.chat_to", "chat.to", "to", "user_id_to", "toUserId"));
        if (from == null || to == null) {
            throw fail("This user cannot be found.");
        }
        Chat c = new Chat();
        c.from = from.id;
        c.to = to.id;
        c.created = now();
        store.chats.add(c);
        return ok(null);
    }

    // ---- roles and profiles ----

    private static final String[] PREFIX = {"", "model.", "cameraman.", "biz."};
    private static final String[] HEADER = {"", "modelHeader", "cameramanHeader", "bizLogo"};
    private static final String[] ROLE = {"account", "model", "cameraman", "business"};

    /** Role registration: sets the user's role (once) and its profile; answers the stored user. */
    private JSONObject register(Req r, int type) {
        User u = r.need(PREFIX[type] + "user_id");
        if (u.type != 0 && u.type != type) {
            throw fail("This account is already registered as a " + ROLE[u.type] + ".");
        }
        String nick = r.s(PREFIX[type] + "nick");
        if (nick.isEmpty()) {
            throw fail("Please enter a name.");
        }
        if (nickTaken(nick, u)) {
            throw fail("This name is already taken.");
        }
        u.type = type;
        applyProfile(r, u);
        if (r.has(HEADER[type])) {
            u.avatar = r.s(HEADER[type]);
        }
        return ok(obj("user", Shapes.userInfo(u)));
    }

    /** A partial profile update: only the keys sent change. */
    private JSONObject update(Req r, int type) {
        User u = r.need(PREFIX[type] + "user_id");
        if (u.type != type) {
            throw fail("This account is not a " + ROLE[type] + ".");
        }
        String nick = r.s(PREFIX[type] + "nick");
        if (nickTaken(nick, u)) {
            throw fail("This name is already taken.");
        }
        applyProfile(r, u);
        if (r.has(PREFIX[type] + "header")) {
            u.avatar = r.s(PREFIX[type] + "header");
        }
        return ok(null);
    }

    private void applyProfile(Req r, User u) {
        String k = PREFIX[u.type];
        if (r.has(k + "nick")) u.nick = r.s(k + "nick");
        if (r.has(k + "sign")) u.sign = r.s(k + "sign");
        if (r.has(k + "sex")) u.sex = r.i(k + "sex", u.sex);
        if (r.has(k + "region")) u.region = r.i(k + "region", u.region);
        if (r.has(k + "height")) u.height = r.i(k + "height", u.height);
        if (r.has(k + "weight")) u.weight = r.i(k + "weight", u.weight);
        if (r.has(k + "chest")) u.chest = r.i(k + "chest", u.chest);
        if (r.has(k + "waist")) u.waist = r.i(k + "waist", u.waist);
        if (r.has(k + "hip")) u.hip = r.i(k + "hip", u.hip);
        if (r.has(k + "type")) u.modelType = r.i(k + "type", u.modelType);
        if (r.has(k + "label")) u.label = r.i(k + "label", u.label);
        if (r.has(k + "photo_special")) u.photoSpecial = r.i(k + "photo_special", u.photoSpecial);
        if (r.has(k + "photo_age")) u.photoAge = r.i(k + "photo_age", u.photoAge);
        if (r.has(k + "photo_device")) u.photoDevice = r.s(k + "photo_device");
        if (r.has(k + "biz_type")) u.bizType = r.i(k + "biz_type", u.bizType);
        if (r.has(k + "biz_website")) u.website = r.s(k + "biz_website");
    }

    private User target(Req r, String key, int type) {
        User u = userById(r.s(key));
        if (u == null || u.type != type) {
            throw fail("This " + ROLE[type] + " cannot be found.");
        }
        return u;
    }

    private JSONObject modelDetail(Req r) {
        User u = target(r, "model.user_id", 1);
        User viewer = r.user("visitUserId");
        return ok(obj("model", Shapes.model(store, u, viewer),
                "ispraise", viewer != null && u.praisedBy.contains(viewer.id) ? 1 : 0,
                "modelPhotoList", Shapes.photos(u)));
    }

    private JSONObject cameramanDetail(Req r) {
        User u = target(r, "cameraman.user_id", 2);
        return ok(obj("cameraman", Shapes.cameraman(store, u, r.user("visitUserId")), "listPhoto", Shapes.photos(u)));
    }

    /** Without biz.user_id the caller's own business is answered. */
    private JSONObject bizDetail(Req r) {
        User u = r.s("biz.user_id").isEmpty() ? r.need() : target(r, "biz.user_id", 3);
        if (u.type != 3) {
            throw fail("This business cannot be found.");
        }
        String viewerId = r.s("user_id").isEmpty() ? r.headerUserId : r.s("user_id");
        return ok(obj("biz", Shapes.biz(store, u, userById(viewerId))));
    }

    /** Toggles the viewer's praise of a model. */
    private JSONObject praise(Req r) {
        User model = target(r, "modelPraise.praise_to", 1);
        User from = r.need("modelPraise.praise_from");
        if (from == model) {
            throw fail("You cannot praise yourself.");
        }
        if (!model.praisedBy.remove(from.id)) {
            model.praisedBy.add(from.id);
        }
        return ok(null);
    }

    private JSONObject addPhotos(User owner, String ids) {
        Set<String> add = idList(ids);
        if (add.isEmpty()) {
            throw fail("No photo was sent.");
        }
        for (String id : add) {
            if (!store.issuedImages.contains(id)) {
                throw fail("This photo was not uploaded.");
            }
        }
        add.removeAll(owner.photos);
        if (owner.photos.size() + add.size() > 18) {
            throw fail("An album holds at most 18 photos.");
        }
        owner.photos.addAll(add);
        return ok(null);
    }

    private JSONObject deletePhotos(User owner, String ids) {
        owner.photos.removeAll(idList(ids));
        return ok(null);
    }

    // ---- model card ----

    private JSONObject cardStatus(Req r) {
        User u = r.user();
        if (u == null) {
            throw new Fail(-2, "");
        }
        return ok(obj("modelCardStatus", u.card == null ? 0 : 1));
    }

    /** No card answers -2 (silent), never 0 without modelCard. */
    private JSONObject card(Req r) {
        User u = r.user("userId");
        if (u == null || u.card == null) {
            throw new Fail(-2, "");
        }
        Card c = u.card;
        JSONArray images = new JSONArray();
        for (Map.Entry<Integer, String> e : c.images.entrySet()) {
            images.put(obj("position", e.getKey(), "url", imageUrl(e.getValue()), "image_id", e.getValue()));
        }
        return ok(obj("modelCard", obj("id", c.id, "type", 1, "status", 1, "created", Shapes.time(c.created),
                "url", Shapes.cardUrl(c)), "originalImages", images));
    }

    /** imagesStr "pos-imageId|pos-imageId|…"; every save makes a new card (new id and URL). */
    private JSONObject saveCard(Req r) {
        User u = r.need();
        if (u.type != 1) {
            throw fail("Only models have a model card.");
        }
        Card c = store.newCard();
        for (String part : r.s("imagesStr").split("\\|")) {
            int dash = part.indexOf('-');
            if (dash > 0) {
                int position;
                try {
                    position = Integer.parseInt(part.substring(0, dash).trim());
                } catch (NumberFormatException e) {
                    throw fail("The card's pictures are garbled.");
                }
                String image = part.substring(dash + 1).trim();
                if (position < 1 || position > 7 || !store.issuedImages.contains(image)) {
                    throw fail("The card's pictures are garbled.");
                }
                c.images.put(position, image);
            }
        }
        if (c.images.isEmpty()) {
            throw fail("Please add at least one picture to the card.");
        }
        u.card = c;
        return ok(null);
    }

    // ---- lists ----

    private static boolean inRange(int value, int min, int max) {
        return (min <= 0 || value >= min) && (max <= 0 || value <= max);
    }

    /** Every bit of the filter must be set in the value (0 = no filter). */
    private static boolean hasBits(int value, int filter) {
        return (value & filter) == filter;
    }

    /** Users of a role, filtered, sorted by retrieveType: 2 certified only, 3 newest, 4 most praised. */
    private List<User> people(Req r, int type, Predicate<User> filter) {
        List<User> list = new ArrayList<>();
        String nick = r.s("nick").toLowerCase();
        int retrieve = r.i("retrieveType", 1);
        for (User u : store.users.values()) {
            if (u.type != type || (retrieve == 2 && u.certStatus != 3)) {
                continue;
            }
            boolean match = !nick.isEmpty() ? u.nick.toLowerCase().contains(nick)
                    : (r.i("sex", 2) == 2 || u.sex == r.i("sex", 2))
                    && (r.i("regionCode", 0) == 0 || u.region == r.i("regionCode", 0)) && filter.test(u);
            if (match) {
                list.add(u);
            }
        }
        if (retrieve == 4) {
            list.sort(Comparator.comparingInt((User u) -> -u.praisedBy.size()).thenComparingInt(u -> -u.id));
        } else {
            list.sort(Comparator.comparingInt((User u) -> -u.id));
        }
        return list;
    }

    private JSONObject models(Req r) {
        List<User> all = people(r, 1, u -> hasBits(u.modelType, r.i("type", 0)) && hasBits(u.label, r.i("label", 0))
                && inRange(u.height, r.i("minHeight", 0), r.i("maxHeight", 0))
                && inRange(u.weight, r.i("minWeight", 0), r.i("maxWeight", 0))
                && inRange(u.chest, r.i("minChest", 0), r.i("maxChest", 0))
                && inRange(u.waist, r.i("minWaist", 0), r.i("maxWaist", 0))
                && inRange(u.hip, r.i("minHip", 0), r.i("maxHip", 0)));
        JSONArray out = new JSONArray();
        User viewer = r.user();
        for (User u : page(r, all, 20)) {
            out.put(Shapes.model(store, u, viewer));
        }
        return paged(ok(obj("modelList", out)), r, all.size(), 20);
    }

    private JSONObject cameramen(Req r) {
        List<User> all = people(r, 2, u -> hasBits(u.photoSpecial, r.i("photoSpecial", 0))
                && inRange(u.photoAge, r.i("minPhotoAge", 0), r.i("maxPhotoAge", 0)));
        JSONArray out = new JSONArray();
        User viewer = r.user();
        for (User u : page(r, all, 20)) {
            out.put(Shapes.cameraman(store, u, viewer));
        }
        return paged(ok(obj("cameramanList", out)), r, all.size(), 20);
    }

    /** The caller's collections of one user type (collectType), newest first. */
    private JSONObject collectList(Req r) {
        User from = r.need("collect.collect_from");
        int type = r.i("collectType", 0);
        List<User> all = new ArrayList<>();
        for (int i = store.collects.size() - 1; i >= 0; i--) {
            Collect c = store.collects.get(i);
            User to = store.users.get(c.to);
            if (c.from == from.id && to != null && (type == 0 || to.type == type)) {
                all.add(to);
            }
        }
        JSONArray out = new JSONArray();
        for (User u : page(r, all, 20)) {
            JSONObject o = Shapes.biz(store, u, from);
            out.put(put(o, "typeName", o.optString("biz_type_name")));
        }
        return paged(ok(obj("collectType", type, "listCollect", out)), r, all.size(), 20);
    }

    private JSONObject collect(Req r) {
        User from = r.need("collect.collect_from");
        User to = userById(r.s("collect.collect_to"));
        if (to == null) {
            throw fail("This user cannot be found.");
        }
        if (to == from) {
            throw fail("You cannot collect yourself.");
        }
        if (!store.isCollected(from.id, to.id)) {
            Collect c = new Collect();
            c.from = from.id;
            c.to = to.id;
            c.created = now();
            store.collects.add(c);
        }
        return ok(null);
    }

    private JSONObject uncollect(Req r, String targets) {
        User from = r.need("collect.collect_from");
        Set<String> ids = idList(targets);
        store.collects.removeIf(c -> c.from == from.id && ids.contains(String.valueOf(c.to)));
        return ok(null);
    }

    private JSONObject isCollect(Req r) {
        User from = r.user("collect.collect_from");
        User to = userById(r.s("collect.collect_to"));
        return ok(obj("isCollect", from != null && to != null && store.isCollected(from.id, to.id) ? 1 : 0));
    }

    // ---- announcements ----

    private boolean ended(Announcement a) {
        return now() > a.end * 1000;
    }

    /** Enrolment is closed when every place is taken or the group was dissolved. */
    private boolean closed(Announcement a) {
        return a.dissolved || store.enrolmentsOf(a.id).size() >= a.count;
    }

    private Announcement announcement(String id) {
        Announcement a = announcementById(id);
        if (a == null) {
            throw fail("This activity cannot be found.");
        }
        return a;
    }

    private Announcement announcementById(String id) {
        try {
            return store.announcements.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** An announcement named by its chat group id or (failing that) by its id. */
    private Announcement byGroup(String groupOrId) {
        Announcement a = store.announcementByGroup(groupOrId);
        return a != null ? a : announcement(groupOrId);
    }

    /** Publish (review approved at once) or edit; the publisher must be a cameraman or business. */
    private JSONObject saveAnnouncement(Req r, boolean edit) {
        User publisher = r.need("annouce.user_id");
        if (publisher.type != 2 && publisher.type != 3) {
            throw fail("Only cameramen and businesses can publish activities.");
        }
        String title = r.s("annouce.title");
        int count = r.i("annouce.count", 0);
        int region = r.i("annouce.region", 0);
        long start = r.l("annouce.start_time");
        long end = r.l("annouce.end_time");
        if (title.isEmpty()) {
            throw fail("Please enter a title.");
        }
        if (count < 1 || count > 99) {
            throw fail("The number of people must be from 1 to 99.");
        }
        if (store.city(region) == null) {
            throw fail("Please choose a city.");
        }
        if (start <= 0 || end <= start) {
            throw fail("The end time must be after the start time.");
        }
        Announcement a = edit ? announcement(r.s("annouce.id")) : store.newAnnouncement(publisher.id);
        if (a.publisherId != publisher.id) {
            throw fail("This activity belongs to another user.");
        }
        a.title = title;
        a.count = count;
        a.region = region;
        a.start = start;
        a.end = end;
        a.sex = r.i("annouce.sex", 2);
        a.address = r.s("annouce.address");
        a.payAmount = r.i("annouce.pay_amount", 0);
        a.payUnit = r.i("annouce.pay_unit", 2);
        a.content = r.s("annouce.content");
        a.publisherType = publisher.type;
        a.review = 2;
        a.reason = "";
        store.joinChatGroup(a, publisher.id);
        return ok(null);
    }

    /** The bottom-bar status of the detail screen, relative to the viewer. */
    private int detailStatus(Announcement a, User viewer) {
        if (viewer != null && viewer.id == a.publisherId) {
            return a.review;
        }
        if (a.review != 2) {
            return 1;
        }
        Enrolment e = viewer == null ? null : store.enrolment(a.id, viewer.id);
        if (e != null && e.state == 7) {
            return 7;
        }
        if (ended(a)) {
            return 4;
        }
        if (e != null) {
            return 6;
        }
        return closed(a) ? 5 : 8;
    }

    private List<String> enrolledAvatars(Announcement a, int max) {
        List<String> urls = new ArrayList<>();
        for (Enrolment e : store.enrolmentsOf(a.id)) {
            User m = store.users.get(e.modelId);
            if (m != null && urls.size() < max) {
                urls.add(imageUrl(m.avatar));
            }
        }
        return urls;
    }

    private JSONObject announcementDetail(Req r) {
        Announcement a = announcement(r.s("annouce.id"));
        User viewer = r.has("visitUserId") ? userById(r.s("visitUserId")) : r.user();
        Enrolment e = viewer == null ? null : store.enrolment(a.id, viewer.id);
        JSONObject o = Shapes.announcement(store, a, detailStatus(a, viewer));
        put(o, "enrollId", e == null ? "" : String.valueOf(e.id));
        put(o, "actionId", e == null ? "" : String.valueOf(e.id));
        put(o, "flag", e == null ? 0 : e.state);
        put(o, "pay_amount_unit", a.payAmount + (a.payUnit == 1 ? "/hour" : "/day"));
        put(o, "modelHeadUrlList", arr(enrolledAvatars(a, Integer.MAX_VALUE)));
        return ok(o);
    }

    /** Published announcements, newest first: keyWord alone, or region, time status (1/2/4), issuer type, sex. */
    private JSONObject square(Req r) {
        String keyWord = r.s("keyWord").toLowerCase();
        int time = r.i("status", 0);
        int issuer = r.i("issuerType", 0);
        int sex = r.i("sex", 2);
        int region = r.i("regionCode", 0);
        List<Announcement> all = new ArrayList<>();
        for (Announcement a : store.announcements.values()) {
            if (a.review != 2) {
                continue;
            }
            int phase = now() < a.start * 1000 ? 1 : ended(a) ? 4 : 2;
            boolean match = !keyWord.isEmpty() ? a.title.toLowerCase().contains(keyWord)
                    : (region == 0 || a.region == region) && (time == 0 || (time & phase) != 0)
                    && (issuer == 0 || a.publisherType == issuer) && (sex == 2 || a.sex == sex || a.sex == 2);
            if (match) {
                all.add(0, a);
            }
        }
        User viewer = r.user("modelUserId");
        JSONArray out = new JSONArray();
        for (Announcement a : page(r, all, 30)) {
            User p = store.users.get(a.publisherId);
            int enrolled = store.enrolmentsOf(a.id).size();
            int status = ended(a) ? 4 : viewer != null && store.enrolment(a.id, viewer.id) != null ? 6 : 8;
            JSONArray icons = new JSONArray();
            icons.put(obj("tag_id", p != null && p.certStatus == 3 ? 1 : 2));
            if (enrolled >= 3) {
                icons.put(obj("tag_id", 4));
            }
            if (now() - a.created < 3L * 24 * 3600 * 1000) {
                icons.put(obj("tag_id", 5));
            }
            out.put(Shapes.merge(Shapes.announcement(store, a, status), obj("issuernick", p == null ? "" : p.nick,
                    "issuercertstatus", p == null ? 0 : p.certStatus, "iconList", icons)));
        }
        return paged(ok(obj("annouceList", out)), r, all.size(), 30);
    }

    /** The announcements a model enrolled in, newest enrolment first: 6 waiting, 7 invited, 4 ended. */
    private JSONObject byModel(Req r) {
        User model = r.need("modelUserId");
        JSONArray out = new JSONArray();
        for (int i = store.enrolments.size() - 1; i >= 0; i--) {
            Enrolment e = store.enrolments.get(i);
            Announcement a = store.announcements.get(e.announcementId);
            if (e.modelId == model.id && a != null) {
                int status = e.state == 7 ? 7 : ended(a) ? 4 : 6;
                out.put(put(Shapes.announcement(store, a, status), "actionId", String.valueOf(e.id)));
            }
        }
        return ok(obj("modelAnnouceList", out));
    }

    /** The publisher's own announcements (top-level annouceDomainList): 0 review, 2 published, 3 rejected, 4 ended, 99 closed. */
    private JSONObject byIssuer(Req r) {
        User publisher = r.need("annouce.user_id");
        int max = r.i("showImageNum", 5);
        JSONArray out = new JSONArray();
        List<Announcement> own = new ArrayList<>(store.announcements.values());
        for (int i = own.size() - 1; i >= 0; i--) {
            Announcement a = own.get(i);
            if (a.publisherId == publisher.id) {
                int status = a.review != 2 ? a.review : a.dissolved ? 99 : ended(a) ? 4 : 2;
                out.put(obj("annouce", Shapes.announcement(store, a, status),
                        "modelCount", store.enrolmentsOf(a.id).size(), "modelHeaderList", arr(enrolledAvatars(a, max))));
            }
        }
        return put(ok(null), "annouceDomainList", out);
    }

    /** The enrolled models of the announcement whose group id is sent; status 7 = invited. */
    private JSONObject enrolmentList(Req r) {
        Announcement a = byGroup(r.s("annouce.easemob_action_group", "groupId", "group_id"));
        JSONArray out = new JSONArray();
        for (Enrolment e : store.enrolmentsOf(a.id)) {
            User m = store.users.get(e.modelId);
            if (m != null) {
                out.put(obj("modelUserId", m.id, "nick", m.nick, "sex", m.sex, "url", imageUrl(m.avatar),
                        "status", e.state, "enrollId", e.id, "model_card_url", Shapes.cardUrl(m.card)));
            }
        }
        return ok(obj("annouceId", String.valueOf(a.id), "title", a.title, "modelList", out));
    }

    /** enum_type_id 1: a model enrols (state 6); 3: the publisher invites enrolled models into the group (state 7). */
    private JSONObject saveAction(Req r) {
        int kind = r.i("action.enum_type_id", 0);
        User from = r.need("action.action_from");
        if (kind == 1) {
            Announcement a = announcement(r.s("action.action_group", "action.action_to"));
            if (from.type != 1) {
                throw fail("Only models can enrol in activities.");
            }
            if (a.review != 2) {
                throw fail("This activity is not published.");
            }
            if (ended(a)) {
                throw fail("This activity has ended.");
            }
            if (store.enrolment(a.id, from.id) != null) {
                throw fail("You have already enrolled in this activity.");
            }
            if (closed(a)) {
                throw fail("Enrolment for this activity is closed.");
            }
            store.addEnrolment(a.id, from.id);
            return ok(null);
        }
        if (kind == 3) {
            Announcement a = byGroup(r.s("action.action_group"));
            if (a.publisherId != from.id) {
                throw fail("Only the publisher can invite models into the group.");
            }
            List<Enrolment> invited = new ArrayList<>();
            for (String id : idList(r.s("actionToArr"))) {
                User m = userById(id);
                Enrolment e = m == null ? null : store.enrolment(a.id, m.id);
                if (e == null) {
                    throw fail("Only enrolled models can be invited.");
                }
                invited.add(e);
            }
            if (invited.isEmpty()) {
                throw fail("Please choose the models to invite.");
            }
            for (Enrolment e : invited) {
                e.state = 7;
                store.joinChatGroup(a, e.modelId);
            }
            return ok(null);
        }
        throw fail("Unknown action.");
    }

    private JSONObject cancelEnrolment(Req r) {
        String id = r.s("action.id");
        if (!store.enrolments.removeIf(e -> String.valueOf(e.id).equals(id))) {
            throw fail("This enrolment cannot be found.");
        }
        return ok(null);
    }

    private static final String[] GROUP_KEYS = {"annouce.easemob_action_group", "easemob_action_group", "groupId",
            "group_id", "action.action_group"};

    /** The group: its publisher (owner) and the invited models. */
    private JSONObject groupMembers(Req r) {
        Announcement a = byGroup(r.s(GROUP_KEYS));
        User owner = store.users.get(a.publisherId);
        JSONArray members = new JSONArray();
        for (Enrolment e : store.enrolmentsOf(a.id)) {
            User m = store.users.get(e.modelId);
            if (e.state == 7 && m != null) {
                members.put(obj("modelName", m.nick, "modelUrl", imageUrl(m.avatar), "modelUserId", m.id,
                        "memberUserType", m.type, "easemobUserId", Shapes.chatName(m.id),
                        "model_card_url", Shapes.cardUrl(m.card)));
            }
        }
        return ok(obj("userId", a.publisherId, "bizName", owner == null ? "" : owner.nick,
                "bizUrl", owner == null ? "" : imageUrl(owner.avatar), "ownerUserType", owner == null ? 0 : owner.type,
                "annouceId", a.id, "title", a.title, "modelList", members));
    }

    private JSONObject dissolveGroup(Req r) {
        Announcement a = byGroup(r.s(GROUP_KEYS));
        User caller = r.user();
        if (caller != null && caller.id != a.publisherId) {
            throw fail("Only the publisher can dissolve the group.");
        }
        a.dissolved = true;
        return ok(null);
    }
}
