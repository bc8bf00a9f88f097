/*
 * Plain data holder for one comment notice: who commented (uid, uidNickName, uidHeadImg), what
 * they wrote, and the reveal it concerns. Every field has a getter and a setter, and nothing is
 * computed.
 */
package com.garlelor.model;

/** A comment message: someone commented on the user's reveal or replied to the user's comment. */
public class CommentMsgInfo {
    private int uid;
    /**
     * nid is a String here, while CommentBean and SystemMsgInfo keep nid as an int.
     */
    private String uidHeadImg, uidNickName, commentContent, title, nid, nickName, content;
    /**
     * The time is held as a long, while CommentBean keeps commentsTime as a String.
     */
    private long commentsTime;

    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public String getUidHeadImg() { return uidHeadImg; }
    public void setUidHeadImg(String uidHeadImg) { this.uidHeadImg = uidHeadImg; }
    public String getUidNickName() { return uidNickName; }
    public void setUidNickName(String uidNickName) { this.uidNickName = uidNickName; }
    public String getCommentContent() { return commentContent; }
    public void setCommentContent(String commentContent) { this.commentContent = commentContent; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getNid() { return nid; }
    public void setNid(String nid) { this.nid = nid; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getCommentsTime() { return commentsTime; }
    public void setCommentsTime(long commentsTime) { this.commentsTime = commentsTime; }
}
