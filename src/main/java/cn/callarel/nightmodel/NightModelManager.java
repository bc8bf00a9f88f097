/*
 * Keeps the day/night choice in PersistenceUtils and mirrors it into AppCompatDelegate's
 * process-wide default night mode. init re-applies the stored flag when the app starts.
 * applyNightModel and applyDayModel write the flag and then set the default, so the stored flag
 * and the default mode stay in step. The default only takes effect for activities created after
 * the call.
 */
package cn.callarel.nightmodel;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import cn.callarel.nightmodel.utils.PersistenceUtils;

/**
 * 昼夜模式管理：模式存在PersistenceUtils里，由AppCompat的DayNight主题在调用方recreate()后应用
 */
public class NightModelManager {
    /**
     * Lazily created single instance; it keeps no state of its own, so every caller reads the same
     * persisted flag.
     */
    private static NightModelManager instance;

    /**
     * Synchronized so that two threads cannot both see null and each build an instance.
     */
    public static synchronized NightModelManager getInstance() {
        if (instance == null) {
            instance = new NightModelManager();
        }
        return instance;
    }

    /**
     * 启动时应用上次保存的模式
     */
    public void init(Context context) {
        setDefaultModel(isCurrentNightModel(context));
    }

    public boolean isCurrentNightModel(Context context) {
        return PersistenceUtils.isNightModel(context);
    }

    public void applyNightModel(AppCompatActivity activity) {
        apply(activity, true);
    }

    public void applyDayModel(AppCompatActivity activity) {
        apply(activity, false);
    }

    /**
     * 不持有Activity，无需解除
     */
    public void detach(AppCompatActivity activity) {
    }

    /**
     * The flag is saved before the default mode is set, so any later isCurrentNightModel call
     * agrees with the mode that recreated screens use.
     */
    private void apply(AppCompatActivity activity, boolean isNight) {
        PersistenceUtils.setNightModel(activity, isNight);
        setDefaultModel(isNight);
    }

    private void setDefaultModel(boolean isNight) {
        // true maps to MODE_NIGHT_YES and false to MODE_NIGHT_NO; the follow-system mode is never
        // chosen here.
        AppCompatDelegate.setDefaultNightMode(isNight ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
