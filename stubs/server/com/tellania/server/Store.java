package com.tellania.server;

import com.easemob.chat.EMChatManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * The stand-in server's in-memory store: users with their role profiles, images, upload tokens, SMS
 * codes, announcements with enrolments, collections, praises, complaints and chats, plus the
 * reference data read from {@code reference.json}. Every method locks the store, and so does the
 * server for each request; the objects handed out are the stored ones (read their fields after the
 * app's answer has arrived; change them before the app asks, inside {@code synchronized (store)}).
 * Ids: users, announcements, enrolments and cards each count from 1 after a reset (so the reference
 * banners' direct_id 1..3 name the first three users); image ids are digit strings from 1001 up,
 * chat group ids digit strings from 100001 up. As a backend tells its chat service, the store puts
 * the publisher (with the title) and each invited model in the announcement's chat group.
 */
public class Store {

    /** Where the reference data lives, relative to the project root (Maven's working directory). */
    public static final String REFERENCE_FILE = "stubs/server/com/tellania/server/reference.json";

    /** One account: user type 0 = no role yet, 1 model, 2 cameraman, 3 business. */
    public static class User {
        public int id;
        public String phone = "", token = "", xgToken = "";
        String password = "";
        public int type, loginType = 1, certStatus, shareCount;
        public String nick = "", sign = "", avatar = "";
        public int sex, region, height, weight, chest, waist, hip, modelType, label;
        public int photoSpecial, photoAge, bizType;
        public String photoDevice = "", website = "";
        /** user/isChat refuses chats to this user. */
        public boolean refusesChat;
        /** Certificate image ids by key: cert_img, cert_biz, cert_code, cert_tax. */
        public final Map<String, String> certImages = new LinkedHashMap<>();
        public String certReason = "";
        /** Album (model) or portfolio (cameraman) image ids, in upload order. */
        public final List<String> photos = new ArrayList<>();
        public final Set<Integer> praisedBy = new HashSet<>();
        public Card card;

        public boolean checkPassword(String pw) {
            return password.equals(pw);
        }

        public void setPassword(String pw) {
            password = pw == null ? "" : pw;
        }
    }

    /** A model card: image ids by position 1..7. */
    public static class Card {
        public int id;
        public long created;
        public final TreeMap<Integer, String> images = new TreeMap<>();
    }

    /** An announcement ("annouce"). review: 0 pending, 2 approved, 3 rejected. */
    public static class Announcement {
        public int id, publisherId, publisherType, sex, count, region, payAmount, payUnit;
        public int review = 2;
        public String title = "", address = "", content = "", reason = "", groupId = "";
        /** Epoch seconds. */
        public long start, end;
        public long created;
        /** Set when the publisher dissolves the chat group: enrolment then stays closed. */
        public boolean dissolved;
    }

    /** A model's enrolment in an announcement: state 6 enrolled, 7 invited into the group. */
    public static class Enrolment {
        public int id, announcementId, modelId, state = 6;
        public long created;
    }

    public static class Collect {
        public int from, to;
        public long created;
    }

    public static class Complaint {
        public int userId;
        public String content;
        public long created;
    }

    public static class Chat {
        public int from, to;
        public long created;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Set<String> issuedImages = new HashSet<>();
    final Set<String> uploadTokens = new HashSet<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<Integer, Announcement> announcements = new LinkedHashMap<>();
    final List<Enrolment> enrolments = new ArrayList<>();
    final List<Collect> collects = new ArrayList<>();
    final List<Complaint> complaints = new ArrayList<>();
    final List<Chat> chats = new ArrayList<>();
    /** The user_id header of the last call of each path ("" when it came without one). */
    final Map<String, String> userHeaders = new HashMap<>();
    JSONObject reference;
    private int nextUser, nextAnnouncement, nextEnrolment, nextCard, nextImage, nextGroup;
    private final SecureRandom random = new SecureRandom();

    Store() {
        reset();
    }

    /** Empties the store and reloads the reference data (and its banner images). */
    synchronized void reset() {
        users.clear();
        images.clear();
        issuedImages.clear();
        uploadTokens.clear();
        smsCodes.clear();
        announcements.clear();
        enrolments.clear();
        collects.clear();
        complaints.clear();
        chats.clear();
        userHeaders.clear();
        nextUser = nextAnnouncement = nextEnrolment = nextCard = 0;
        nextImage = 1000;
        nextGroup = 100000;
        try {
            reference = new JSONObject(new String(Files.readAllBytes(Paths.get(REFERENCE_FILE)),
                    StandardCharsets.UTF_8));
            JSONArray banners = reference.getJSONArray("banners");
            for (int i = 0; i < banners.length(); i++) {
                JSONObject banner = banners.getJSONObject(i);
                images.put(banner.getString("image"), placeholderJpeg(Color.decode(banner.getString("color"))));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + REFERENCE_FILE, e);
        }
    }

    // ---- seeding and reading, for tests (the server uses the same methods) ----

    /** Creates an account (as sign-up does) with a role and nick; returns its id. */
    public synchronized int seedUser(String phone, String password, int userType, String nick) {
        User u = newUser(phone, password);
        u.type = userType;
        u.nick = nick == null ? "" : nick;
        return u.id;
    }

    /** Stores image bytes under a new image id (as an upload does); returns the id. */
    public synchronized String seedImage(byte[] bytes) {
        String id = newImageId();
        images.put(id, bytes);
        return id;
    }

    /** Publishes an approved announcement (as annouce/saveAnnouce does); returns it. */
    public synchronized Announcement seedAnnouncement(int publisherId, String title, int region,
                                                      long startSeconds, long endSeconds) {
        Announcement a = newAnnouncement(publisherId);
        a.title = title;
        a.region = region;
        a.start = startSeconds;
        a.end = endSeconds;
        a.sex = 2;
        a.count = 10;
        a.payAmount = 100;
        a.payUnit = 1;
        joinChatGroup(a, publisherId);
        return a;
    }

    /** Enrols a model (state 6) as action/saveAction does, without its checks; returns it. */
    public synchronized Enrolment addEnrolment(int announcementId, int modelId) {
        Enrolment e = new Enrolment();
        e.id = ++nextEnrolment;
        e.announcementId = announcementId;
        e.modelId = modelId;
        e.created = System.currentTimeMillis();
        enrolments.add(e);
        return e;
    }

    /** Adds a collection (as collect/saveCollect does, without its checks). */
    public synchronized void seedCollect(int from, int to) {
        Collect c = new Collect();
        c.from = from;
        c.to = to;
        c.created = System.currentTimeMillis();
        collects.add(c);
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The user_id header that the last call of the path carried: "" for none, null if not called. */
    public synchronized String userHeader(String path) {
        return userHeaders.get(path);
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized byte[] image(String imageId) {
        return images.get(imageId);
    }

    public synchronized List<String> photos(int userId) {
        User u = users.get(userId);
        return u == null ? new ArrayList<>() : new ArrayList<>(u.photos);
    }

    public synchronized Card card(int userId) {
        User u = users.get(userId);
        return u == null ? null : u.card;
    }

    public synchronized Announcement announcement(int id) {
        return announcements.get(id);
    }

    public synchronized List<Announcement> announcements() {
        return new ArrayList<>(announcements.values());
    }

    public synchronized List<Enrolment> enrolments() {
        return new ArrayList<>(enrolments);
    }

    public synchronized List<Collect> collections() {
        return new ArrayList<>(collects);
    }

    public synchronized List<Complaint> complaints() {
        return new ArrayList<>(complaints);
    }

    public synchronized List<Chat> chats() {
        return new ArrayList<>(chats);
    }

    // ---- used by the server, under the store's lock ----

    User newUser(String phone, String password) {
        User u = new User();
        u.id = ++nextUser;
        u.phone = phone == null ? "" : phone;
        u.setPassword(password);
        u.token = randomHex(16);
        users.put(u.id, u);
        return u;
    }

    Announcement newAnnouncement(int publisherId) {
        Announcement a = new Announcement();
        a.id = ++nextAnnouncement;
        a.publisherId = publisherId;
        User p = users.get(publisherId);
        a.publisherType = p == null ? 0 : p.type;
        a.groupId = String.valueOf(++nextGroup);
        a.created = System.currentTimeMillis();
        announcements.put(a.id, a);
        return a;
    }

    /** Puts the user in the announcement's chat group, which carries its title as the name. */
    void joinChatGroup(Announcement a, int userId) {
        EMChatManager.getInstance().joinGroup(Shapes.chatName(userId), a.groupId, a.title);
    }

    Card newCard() {
        Card c = new Card();
        c.id = ++nextCard;
        c.created = System.currentTimeMillis();
        return c;
    }

    String newImageId() {
        String id = String.valueOf(++nextImage);
        issuedImages.add(id);
        return id;
    }

    String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    String newUploadToken() {
        String token = randomHex(20);
        uploadTokens.add(token);
        return token;
    }

    Announcement announcementByGroup(String groupId) {
        for (Announcement a : announcements.values()) {
            if (a.groupId.equals(groupId)) {
                return a;
            }
        }
        return null;
    }

    Enrolment enrolment(int announcementId, int modelId) {
        for (Enrolment e : enrolments) {
            if (e.announcementId == announcementId && e.modelId == modelId) {
                return e;
            }
        }
        return null;
    }

    List<Enrolment> enrolmentsOf(int announcementId) {
        List<Enrolment> list = new ArrayList<>();
        for (Enrolment e : enrolments) {
            if (e.announcementId == announcementId) {
                list.add(e);
            }
        }
        return list;
    }

    boolean isCollected(int from, int to) {
        for (Collect c : collects) {
            if (c.from == from && c.to == to) {
                return true;
            }
        }
        return false;
    }

    /** A city of the reference data by code: {code, name, parent_id, cityPinyin, provinceName}, or null. */
    JSONObject city(int code) {
        JSONArray provinces = reference.optJSONArray("provinces");
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject p = provinces.optJSONObject(i);
            JSONArray cities = p.optJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                JSONObject c = cities.optJSONObject(j);
                if (c.optInt("code") == code) {
                    return Shapes.obj("code", code, "name", c.optString("name"), "parent_id", p.optInt("code"),
                            "cityPinyin", c.optString("pinyin"), "provinceName", p.optString("name"));
                }
            }
        }
        return null;
    }

    /** The name of a business type (enum type 6 of the reference data), or "". */
    String bizTypeName(int id) {
        JSONArray types = reference.optJSONObject("enums").optJSONArray("6");
        for (int i = 0; i < types.length(); i++) {
            if (types.optJSONObject(i).optInt("id") == id) {
                return types.optJSONObject(i).optString("enum_name");
            }
        }
        return "";
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** A small one-colour JPEG, the picture of a reference banner. */
    static byte[] placeholderJpeg(Color color) throws IOException {
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
