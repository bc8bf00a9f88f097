// Stand-in for DanmakuFlameMaster's BaseDanmaku: one danmaku's text, colours and user data.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public CharSequence text;
    public int textColor;
    public int borderColor;
    public String userHash;
}
