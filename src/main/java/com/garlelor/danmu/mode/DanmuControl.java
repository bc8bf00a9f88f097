package com.garlelor.danmu.mode;

import android.content.Context;
import android.graphics.Color;

import com.elvarex.bly.R;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns Danmu into danmakus on an IDanmakuView. Each danmaku's userHash is the Danmu as JSON
 * (nickname, id, avatarUrl, content, type, toUserId), read back when it is tapped.
 */
public class DanmuControl {
    private Context mContext;
    private IDanmakuView mDanmakuView;

    public DanmuControl(Context context) {
        mContext = context;
    }

    public void setDanmakuView(IDanmakuView danmakuView) {
        mDanmakuView = danmakuView;
    }

    public void addDanmu(Danmu danmu) {
        add(danmu, 0);
    }

    // One made on this screen (one's own comment or like, or a pushed comment): framed.
    public void addDanmulocal(Danmu danmu) {
        // Framed in main_color; addDanmu passes 0, which draws no border.
        add(danmu, mContext.getResources().getColor(R.color.main_color));
    }

    private void add(Danmu danmu, int borderColor) {
        // Dropped without notice before setDanmakuView or after destroy.
        if (mDanmakuView == null) {
            return;
        }
        BaseDanmaku danmaku = new BaseDanmaku();
        // A like shows the nickname with fixed text; anything else "nickname：content".
        danmaku.text = danmu.nickname + ("Like".equals(danmu.type) ? " 赞了一下" : "：" + danmu.content);
        // The user's own (kind 2) in main_orange, all others dark grey.
        danmaku.textColor = danmu.avatarUrl == 2 ? mContext.getResources().getColor(R.color.main_orange) : Color.DKGRAY;
        danmaku.borderColor = borderColor;
        try {
            // id is narrowed to int here. On a JSON error userHash stays unset, but the danmaku is
            // still added.
            danmaku.userHash = new JSONObject().put("nickname", danmu.nickname).put("id", (int) danmu.id)
                    .put("avatarUrl", danmu.avatarUrl).put("content", danmu.content).put("type", danmu.type)
                    .put("toUserId", danmu.toUserId).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDanmakuView.addDanmaku(danmaku);
    }

    public void resume() {
        if (mDanmakuView != null) {
            mDanmakuView.resume();
        }
    }

    public void pause() {
        if (mDanmakuView != null) {
            mDanmakuView.pause();
        }
    }

    public void destroy() {
        if (mDanmakuView != null) {
            mDanmakuView.release();
            // Cleared so later calls do nothing until a new view is set.
            mDanmakuView = null;
        }
    }
}
