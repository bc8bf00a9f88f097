/*
 * Plain Serializable data holder for a member, so it can be passed in an Intent or a Bundle.
 * Fields are reached only through the accessors. City and money have setters but no getters.
 * Numeric fields start at 0 and guan at false until set.
 */
package com.garlelor.model;

import java.io.Serializable;

/** A member (reporter) as listed by the follow and fan lists; guan = followed by the user. */
public class BaoLiaoMemberBean implements Serializable {
    private int id, uid, sex;
    private String nickName, pushName, profile, city, headImg, money;
    private boolean guan;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getPushName() { return pushName; }
    public void setPushName(String pushName) { this.pushName = pushName; }
    public String getProfile() { return profile; }
    public void setProfile(String profile) { this.profile = profile; }
    public void setCity(String city) { this.city = city; }
    public String getHeadImg() { return headImg; }
    public void setHeadImg(String headImg) { this.headImg = headImg; }
    public void setMoney(String money) { this.money = money; }
    public boolean isGuan() { return guan; }
    public void setGuan(boolean guan) { this.guan = guan; }
}
