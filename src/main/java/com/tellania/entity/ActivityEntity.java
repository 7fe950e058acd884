/*
 * Serializable model of one shooting activity, holding its text, time, price, location and
 * enrollment fields, the publisher as a UserEntity, and lists of attendee avatars and users.
 * fromJson fills most fields from one JSON object and builds the publisher only when user data is
 * present. It leaves the tag list, attendee lists, enroll status and price text at null or 0, so
 * those come only through setters. The failure message, address, city and province getters return
 * an empty string instead of null.
 */
package com.tellania.entity;

import java.io.Serializable;
import java.util.List;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONObject;

public class ActivityEntity implements Serializable {

    /**
     * Kept constant so Java serialization accepts instances written before and after compatible
     * field changes.
     */
    private static final long serialVersionUID = -240686974316806365L;

    /**
     * 约摄id
     */
    private String aid;

    /**
     * 约摄标题
     */
    private String title;

    /**
     * Contact phone, read by fromJson from the phone key.
     */
    private String phone;

    /**
     * 要求性别
     */
    private int gender;

    /**
     * 约摄详细内容
     */
    private String content;

    /**
     * 约摄状态
     */
    private int status;

    /**
     * 图片链接
     */
    private String imgUrl;

    /**
     * 招募人数
     */
    private int count;

    /**
     * 拍摄费用
     */
    private String price;

    /**
     * 花费单位
     */
    private int priceUnit;

    /**
     * 约拍开始时间
     */
    private String startTime;

    /**
     * 约拍结束时间
     */
    private String endTime;

    /**
     * 认证失败原因
     */
    private String certFaileMsg;

    /**
     * 参与人数
     */
    private int attendCount;

    /**
     * 发起者信息
     */
    private UserEntity publisher;

    /**
     * 标签id列表
     */
    private int[] tagList;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 报名id
     */
    private String enrollId;

    /**
     * Group id, which fromJson reads from the action group key of the JSON.
     */
    private String groupId;

    // 价格说明
    private String priceStr;

    /**
     * 所有活动用户信息
     */
    private List<String> attendAvatar;

    /**
     * 活动详情页用户列表
     */
    private List<ModelEntity> attendUserList;

    /**
     * 报名状态
     */
    private int enrollStatus;

    /**
     * 拍摄详细地址
     */
    private String detailAddress;

    /**
     * 所在城市名称
     */
    private String cityName;

    /**
     * 省份名称
     */
    private String provinceName;

    /**
     * 所在城市code
     */
    private int cityCode;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns an empty string rather than null, which covers entities whose message was never set,
     * for example when fromJson stops early.
     */
    public String getCertFaileMsg() {
        return certFaileMsg != null ? certFaileMsg : "";
    }

    public void setCertFaileMsg(String certFaileMsg) {
        this.certFaileMsg = certFaileMsg;
    }

    public int getAttendCount() {
        return attendCount;
    }

    public void setAttendCount(int attendCount) {
        this.attendCount = attendCount;
    }

    public UserEntity getPublisher() {
        return publisher;
    }

    public int[] getTagList() {
        return tagList;
    }

    public void setTagList(int[] tagList) {
        this.tagList = tagList;
    }

    public void setPublisher(UserEntity publisher) {
        this.publisher = publisher;
    }

    public int getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(int priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<String> getAttendAvatar() {
        return attendAvatar;
    }

    public String getEnrollId() {
        return enrollId;
    }

    public void setEnrollId(String enrollId) {
        this.enrollId = enrollId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public void setAttendAvatar(List<String> attendAvatar) {
        this.attendAvatar = attendAvatar;
    }

    public List<ModelEntity> getAttendUserList() {
        return attendUserList;
    }

    public int getEnrollStatus() {
        return enrollStatus;
    }

    public void setEnrollStatus(int enrollStatus) {
        this.enrollStatus = enrollStatus;
    }

    public void setAttendUserList(List<ModelEntity> attendUserList) {
        this.attendUserList = attendUserList;
    }

    /**
     * Same empty-string fallback as the failure message, so callers can show the address without a
     * null check.
     */
    public String getDetailAddress() {
        return detailAddress != null ? detailAddress : "";
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    /**
     * Empty string when no city name was set.
     */
    public String getCityName() {
        return cityName != null ? cityName : "";
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * Empty string when no province name was set.
     */
    public String getProvinceName() {
        return provinceName != null ? provinceName : "";
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    /**
     * Builds an entity from one activity JSON object. id is read with getString and is required;
     * every other field uses optString or optInt and becomes an empty string or 0 when its key is
     * missing.
     */
    public static ActivityEntity fromJson(JSONObject json) {
        ActivityEntity entity = new ActivityEntity();
        try {
            // A missing id throws before any other field is set; the catch logs it and the
            // still-empty entity is returned, never null.
            entity.setAid(json.getString("id"));
            entity.setTitle(json.optString("title"));
            entity.setPhone(json.optString("phone"));
            entity.setPrice(json.optString("pay"));
            entity.setGender(json.optInt("sex"));
            entity.setCount(json.optInt("count"));
            entity.setStartTime(json.optString("start_time"));
            entity.setEndTime(json.optString("end_time"));
            entity.setCreateTime(json.optString("created"));
            entity.setContent(json.optString("content"));
            entity.setStatus(json.optInt("status"));
            entity.setCertFaileMsg(json.optString("annouce_auth_failure_reason"));
            // Several keys differ from the field names: modelCount feeds attendCount, actionId
            // feeds enrollId, regionCode feeds cityCode and address feeds detailAddress.
            entity.setAttendCount(json.optInt("modelCount"));
            entity.setGroupId(json.optString("easemob_action_group"));
            entity.setPrice(json.optString("pay_amount"));
            entity.setPriceUnit(json.optInt("pay_unit"));
            entity.setEnrollId(json.optString("actionId"));
            entity.setCityName(json.optString("cityName"));
            entity.setProvinceName(json.optString("provinceName"));
            entity.setCityCode(json.optInt("regionCode"));
            entity.setDetailAddress(json.optString("address"));
            String userId = json.optString("user_id");
            String userName = json.optString("name");
            // A publisher is built when either user_id or name is non-empty. For example, an empty
            // user_id with name abc gives a UserEntity with an empty uid and name abc; with both
            // empty, getPublisher() stays null.
            if (StringUtil.isNotEmpty(userId) || StringUtil.isNotEmpty(userName)) {
                UserEntity user = new UserEntity();
                user.setUid(userId);
                user.setName(userName);
                // The publisher's avatar, type and cert status come from keys on the activity
                // object itself, not from a nested user object.
                user.setAvatar(json.optString("annoIssueLogo"));
                user.setUserType(json.optInt("annouceType"));
                user.setCertStatus(json.optInt("cert_status"));
                entity.setPublisher(user);
            }
        } catch (Exception e) {
            // Any Exception is caught, so a failure part-way returns the entity with only the
            // fields set before it.
            LogUtil.log("User data parse error:%s", e.getMessage());
        }
        return entity;
    }

}
