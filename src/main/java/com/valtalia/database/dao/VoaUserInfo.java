/*
 * Holds one user row as plain fields, with an empty constructor and one that takes every field.
 * Each getter and setter reads or writes its field directly, with no checks, so null strings and
 * zero times pass through as given.
 */
package com.valtalia.database.dao;

/**
 * Entity of table "VOA_USER_INFO": the signed-in user and the VIP state written from userPrivilege.
 */
public class VoaUserInfo {

    private String UserOpenId;
    private String UserName;
    private String UserIconPath;
    private String UserToken;
    /**
     * A primitive long, so an unset end time reads as 0 rather than null, unlike the Long time of
     * VoaWordInfo.
     */
    private long UserVipEndTime;
    private boolean UserVipFirstPay;
    private long UserServerTime;

    public VoaUserInfo() {
    }

    /**
     * Arguments follow the field order; the four leading Strings can be swapped by mistake and
     * still compile.
     */
    public VoaUserInfo(String UserOpenId, String UserName, String UserIconPath, String UserToken,
            long UserVipEndTime, boolean UserVipFirstPay, long UserServerTime) {
        this.UserOpenId = UserOpenId;
        this.UserName = UserName;
        this.UserIconPath = UserIconPath;
        this.UserToken = UserToken;
        this.UserVipEndTime = UserVipEndTime;
        this.UserVipFirstPay = UserVipFirstPay;
        this.UserServerTime = UserServerTime;
    }

    public String getUserOpenId() {
        return this.UserOpenId;
    }

    public void setUserOpenId(String UserOpenId) {
        this.UserOpenId = UserOpenId;
    }

    public String getUserName() {
        return this.UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getUserIconPath() {
        return this.UserIconPath;
    }

    public void setUserIconPath(String UserIconPath) {
        this.UserIconPath = UserIconPath;
    }

    public String getUserToken() {
        return this.UserToken;
    }

    public void setUserToken(String UserToken) {
        this.UserToken = UserToken;
    }

    public long getUserVipEndTime() {
        return this.UserVipEndTime;
    }

    public void setUserVipEndTime(long UserVipEndTime) {
        this.UserVipEndTime = UserVipEndTime;
    }

    /**
     * Named get rather than is although boolean, so callers must use getUserVipFirstPay.
     */
    public boolean getUserVipFirstPay() {
        return this.UserVipFirstPay;
    }

    public void setUserVipFirstPay(boolean UserVipFirstPay) {
        this.UserVipFirstPay = UserVipFirstPay;
    }

    public long getUserServerTime() {
        return this.UserServerTime;
    }

    public void setUserServerTime(long UserServerTime) {
        this.UserServerTime = UserServerTime;
    }
}
