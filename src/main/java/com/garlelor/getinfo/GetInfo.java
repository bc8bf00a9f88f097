package com.garlelor.getinfo;

import android.content.Context;

/** Reads the persisted settings. */
public class GetInfo {
    /** Whether the detail page shows danmaku; on until switched off. */
    public static boolean getisShowDanMu(Context context) {
        // File and key come from SetInfo, so both sides match.
        return context.getSharedPreferences(SetInfo.FILE, Context.MODE_PRIVATE).getBoolean(SetInfo.SHOW_DANMU, true);
    }
}
