/*
 * Plain data holder for a comment with an optional nested parent comment, which lets a reply carry
 * the comment it answers. Danmu's constructor reads id, uid, nickName, headImg and content from
 * it. parentId and toUid have setters but no getters.
 */
package com.garlelor.model;

/** A comment of a reveal; a parentComment with id -1 stands for "no parent". */
public class CommentBean {
    /**
     * id starts at -1, so a new bean reads as "no parent" without a setId call; the other ints
     * start at 0.
     */
    private int id = -1, parentId, uid, toUid, sex, nid;
    private String nickName, headImg, content, commentsTime;
    /**
     * Either a null value or a bean whose id is -1 can stand for a missing parent.
     */
    private CommentBean parentComment;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setParentId(int parentId) { this.parentId = parentId; }
    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public void setToUid(int toUid) { this.toUid = toUid; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public int getNid() { return nid; }
    public void setNid(int nid) { this.nid = nid; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getHeadImg() { return headImg; }
    public void setHeadImg(String headImg) { this.headImg = headImg; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCommentsTime() { return commentsTime; }
    public void setCommentsTime(String commentsTime) { this.commentsTime = commentsTime; }
    public CommentBean getParentComment() { return parentComment; }
    public void setParentComment(CommentBean parentComment) { this.parentComment = parentComment; }
}
