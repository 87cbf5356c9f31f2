/*
 * Plain bean for one user, with getters and setters and no logic.
 */
package com.jaldevel.po;

/**
 * 用户
 */
public class Users {
    /**
     * ServiceTestBase.addUser returns this same id, parsed from the generated key.
     */
    private long id;
    private String phone;
    private String nickname;
    private String portraitUri;
    /**
     * The tests use 1 for a boss and 0 otherwise, and findBoosList is expected to return only
     * users with 1.
     */
    private int isBoss;
    /** 所在小组名称, 逗号分隔 */
    private String region;
    /** 注册及重置密码时传给融云服务的密码 */
    private String passwordSalt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public int getIsBoss() {
        return isBoss;
    }

    public void setIsBoss(int isBoss) {
        this.isBoss = isBoss;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPasswordSalt() {
        return passwordSalt;
    }

    public void setPasswordSalt(String passwordSalt) {
        this.passwordSalt = passwordSalt;
    }
}
