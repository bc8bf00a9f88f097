/*
 * Stores the danmaku switch in the private setInfo preferences, under keys that GetInfo reads
 * back.
 */
package com.garlelor.getinfo;

import android.content.Context;

/** Writes the persisted settings. */
public class SetInfo {
    static final String FILE = "setInfo", SHOW_DANMU = "isShowDanMu";

    public static void setisShowDanMu(Context context, boolean show) {
        // apply returns at once and writes to disk in the background.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(SHOW_DANMU, show).apply();
    }
}
