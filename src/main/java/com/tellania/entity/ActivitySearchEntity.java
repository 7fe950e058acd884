/*
 * Serializable holder of activity search criteria: a keyword plus int codes for city, status,
 * role, publisher role and role sex. Values are stored through getters and setters without checks;
 * an unset int reads as 0 and an unset keyword as null.
 */
package com.tellania.entity;

import java.io.Serializable;

public class ActivitySearchEntity implements Serializable {

    /**
     * Kept constant so serialized criteria stay compatible across compatible class changes.
     */
    private static final long serialVersionUID = -2384116323209589215L;

    private String name; // 搜索关键字
    private int cityCode; // 地点
    private int status; // 状态
    private int role; // 身份
    private int needRole; // 发起者身份
    private int roleSex; // 身份性别

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getNeedRole() {
        return needRole;
    }

    public void setNeedRole(int needRole) {
        this.needRole = needRole;
    }

    public int getRoleSex() {
        return roleSex;
    }

    public void setRoleSex(int roleSex) {
        this.roleSex = roleSex;
    }

}
