package me.bly.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A voice clip's URL and the local file it was saved to.
 */
@Entity
public class VoiceUrlInfo {
    @Id(autoincrement = true)
    private Long id;
    @Unique
    private String url;
    private String localUrl;

    @Generated(hash = 1)
    public VoiceUrlInfo(Long id, String url, String localUrl) {
        this.id = id;
        this.url = url;
        this.localUrl = localUrl;
    }

    @Generated(hash = 2)
    public VoiceUrlInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUrl() {
        return this.localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }
}
