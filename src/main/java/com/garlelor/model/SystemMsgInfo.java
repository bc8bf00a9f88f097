/*
 * Plain data holder for one system notice, with a getter and a setter for every field and no logic
 * of its own. It stores typeId but does not interpret it. Numbers start at 0 and strings at null
 * until set.
 */
package com.garlelor.model;

/** A system message; typeId tells which of the other fields it carries. */
public class SystemMsgInfo {
    /**
     * A long, like CommentMsgInfo's commentsTime.
     */
    private long addTime;
    /**
     * nid and uid are ints here, unlike the String nid in CommentMsgInfo.
     */
    private int typeId, nid, uid;
    private String message, nickName, title, uidNickName, uidHeadImg, uidProfile;

    public long getAddTime() { return addTime; }
    public void setAddTime(long addTime) { this.addTime = addTime; }
    public int getTypeId() { return typeId; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
    public int getNid() { return nid; }
    public void setNid(int nid) { this.nid = nid; }
    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUidNickName() { return uidNickName; }
    public void setUidNickName(String uidNickName) { this.uidNickName = uidNickName; }
    public String getUidHeadImg() { return uidHeadImg; }
    public void setUidHeadImg(String uidHeadImg) { this.uidHeadImg = uidHeadImg; }
    public String getUidProfile() { return uidProfile; }
    public void setUidProfile(String uidProfile) { this.uidProfile = uidProfile; }
}
