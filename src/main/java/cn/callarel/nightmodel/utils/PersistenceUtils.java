/*
 * Stores the night-mode flag as a single boolean in a private SharedPreferences file whose file
 * name and key are both KEY_CURRENT_MODEL. isNightModel returns false until setNightModel has
 * stored a value.
 */
package cn.callarel.nightmodel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化存储
 */

public class PersistenceUtils {
    /**
     * 当前昼夜模式的key值
     */
    public static final String KEY_CURRENT_MODEL = "them_day_night";

    public static boolean isNightModel(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_CURRENT_MODEL, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_CURRENT_MODEL, false);
    }

    public static void setNightModel(Context ctx, boolean isNight) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_CURRENT_MODEL, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_CURRENT_MODEL, isNight).apply();
    }
}
