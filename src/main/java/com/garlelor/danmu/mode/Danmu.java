/*
 * Holds one danmaku's data in public fields. The fields are set one by one, from explicit values,
 * or from a CommentBean. DanmuControl reads the fields directly to build the on-screen text and
 * the JSON attached to each danmaku.
 */
package com.garlelor.danmu.mode;

import com.garlelor.model.CommentBean;

/**
 * One danmaku: id is the comment a reply goes under, toUserId its author, avatarUrl the kind
 * (2 own, 1 others' fetched comment, 0 made on this screen).
 */
public class Danmu {
    /**
     * Stored as a long, but DanmuControl narrows it to int when it writes the JSON.
     */
    public long id;
    public int userId;
    public String nickname;
    public String type;
    public String imgUrl;
    public int avatarUrl;
    public String content;
    public String toUserId;

    public Danmu() {
    }

    public Danmu(long id, int userId, String nickname, String type, String imgUrl, String content) {
        this.id = id;
        this.userId = userId;
        this.nickname = nickname;
        this.type = type;
        this.imgUrl = imgUrl;
        this.content = content;
        // toUserId starts as userId written as a decimal string, so 42 becomes "42"; setToUserId
        // can change it later.
        this.toUserId = userId + "";
    }

    public Danmu(CommentBean comment, int kind) {
        // This constructor always sets type to "Comment", so DanmuControl shows "nickname：content"
        // rather than the like text.
        this(comment.getId(), comment.getUid(), comment.getNickName(), "Comment", comment.getHeadImg(), comment.getContent());
        avatarUrl = kind;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatarUrl(int avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }
}
