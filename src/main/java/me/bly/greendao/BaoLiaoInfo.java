package me.bly.greendao;

import java.io.Serializable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A reveal as the lists and the detail page show it; one row per nid.
 */
@Entity
public class BaoLiaoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id(autoincrement = true)
    private Long id;
    @Unique
    private int nid;
    private String headImg;
    private String nickName;
    private String title;
    private Double price;
    private String charges;
    private Long uploadTime;
    private String type;
    private int uid;
    private int assistCount;
    private int commentCount;
    private int browseCount;
    private int payNum;
    private Double sumMoney;
    private int share;
    private int noReadCommentCount;
    private String textContent;
    private String imgContent;
    private String voiceContent;
    private String vedioContent;

    @Generated(hash = 1)
    public BaoLiaoInfo(Long id, int nid, String headImg, String nickName, String title, Double price, String charges, Long uploadTime, String type, int uid, int assistCount, int commentCount, int browseCount, int payNum, Double sumMoney, int share, int noReadCommentCount, String textContent, String imgContent, String voiceContent, String vedioContent) {
        this.id = id;
        this.nid = nid;
        this.headImg = headImg;
        this.nickName = nickName;
        this.title = title;
        this.price = price;
        this.charges = charges;
        this.uploadTime = uploadTime;
        this.type = type;
        this.uid = uid;
        this.assistCount = assistCount;
        this.commentCount = commentCount;
        this.browseCount = browseCount;
        this.payNum = payNum;
        this.sumMoney = sumMoney;
        this.share = share;
        this.noReadCommentCount = noReadCommentCount;
        this.textContent = textContent;
        this.imgContent = imgContent;
        this.voiceContent = voiceContent;
        this.vedioContent = vedioContent;
    }

    @Generated(hash = 2)
    public BaoLiaoInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getNid() {
        return this.nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public String getHeadImg() {
        return this.headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Double getPrice() {
        return this.price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getCharges() {
        return this.charges;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public Long getUploadTime() {
        return this.uploadTime;
    }

    public void setUploadTime(Long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUid() {
        return this.uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getAssistCount() {
        return this.assistCount;
    }

    public void setAssistCount(int assistCount) {
        this.assistCount = assistCount;
    }

    public int getCommentCount() {
        return this.commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getBrowseCount() {
        return this.browseCount;
    }

    public void setBrowseCount(int browseCount) {
        this.browseCount = browseCount;
    }

    public int getPayNum() {
        return this.payNum;
    }

    public void setPayNum(int payNum) {
        this.payNum = payNum;
    }

    public Double getSumMoney() {
        return this.sumMoney;
    }

    public void setSumMoney(Double sumMoney) {
        this.sumMoney = sumMoney;
    }

    public int getShare() {
        return this.share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getNoReadCommentCount() {
        return this.noReadCommentCount;
    }

    public void setNoReadCommentCount(int noReadCommentCount) {
        this.noReadCommentCount = noReadCommentCount;
    }

    public String getTextContent() {
        return this.textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getImgContent() {
        return this.imgContent;
    }

    public void setImgContent(String imgContent) {
        this.imgContent = imgContent;
    }

    public String getVoiceContent() {
        return this.voiceContent;
    }

    public void setVoiceContent(String voiceContent) {
        this.voiceContent = voiceContent;
    }

    public String getVedioContent() {
        return this.vedioContent;
    }

    public void setVedioContent(String vedioContent) {
        this.vedioContent = vedioContent;
    }
}
