/*
 * Holds process-wide state: a static instance reached through getInstance(), the shared cached
 * thread pool, a greenDAO session over one database, and user and badge values kept in the
 * "loginMsg" preferences. Getters read preferences on every call and setters commit at once, so
 * values stay current across activities; only isOwn lives in memory, starting true for each new
 * process.
 */
package com.garlelor.baoliaoyuan;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import cn.callarel.nightmodel.NightModelManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.socialize.PlatformConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.bly.greendao.DaoMaster;
import me.bly.greendao.DaoSession;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    public static Context applicationContext;

    /**
     * Set in onCreate, so getInstance() returns null until the application has been created.
     */
    private static MyApplication instance;

    private String userid = "";
    private String nickName = "";
    private String sex = "";
    private String headImg = "";
    private String pushName = "";

    public static MyApplication getInstance() {
        return instance;
    }

    DaoMaster daoMaster;
    public DaoSession daoSession;
    SQLiteDatabase db;

    @Override
    public void onCreate() {
        super.onCreate();
        // applicationContext must be set before setupDatabase(), which builds its helper from it.
        applicationContext = this;
        instance = this;
        Fresco.initialize(this);
        NightModelManager.getInstance().init(this);
        cachedThreadPool = Executors.newCachedThreadPool();

        // One editor is kept and reused by every setter; each commit writes synchronously.
        sp = getSharedPreferences("loginMsg", Context.MODE_PRIVATE);
        dEditor = sp.edit();
        setupDatabase();


    }

    SharedPreferences sp;
    SharedPreferences.Editor dEditor;

    {
        // An instance initializer, so it runs during construction and thus before onCreate,
        // registering app credentials for the two share platforms with PlatformConfig.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    ExecutorService cachedThreadPool;

    public void setupDatabase() {
        // 通过DaoMaster的内部类DevOpenHelper，你可以得到一个便利的SQLiteOpenHelper对象。
        // 可能你已经注意到了，你并不需要去编写「CREATE TABLE」这样的SQL语句，因为greenDAO已经帮你做了。
        // 注意：默认的DaoMaster.DevOpenHelper会在数据库升级时，删除所有的表，意味着这将导致数据的丢失。
        // 所以，在正式的项目中，你还应该做一层封装，来实现数据库的安全升级。
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(MyApplication.applicationContext, "default.db", null);
        // Opens or creates default.db on the calling thread, which here is application start-up.
        db = helper.getWritableDatabase();
        // 注意：该数据库连接属于DaoMaster，所以多个 Session 指的是相同的数据库连接。
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public ExecutorService getCachedThreadPool() {
        return cachedThreadPool;
    }

    /**
     * Reads the stored user id on each call, returning the default when the key is unset; the
     * field only mirrors the last read.
     */
    public String getUserId_2() {
        userid = sp.getString("userid", "");
        return userid;
    }

    public String getNickName() {
        nickName = sp.getString("nickName", "");
        return nickName;
    }

    public String getSex() {
        sex = sp.getString("sex", "");
        return sex;
    }

    public String getHeadImage() {
        headImg = sp.getString("headImg", "");
        return headImg;
    }

    public String getPushName() {
        pushName = sp.getString("pushName", "");
        return pushName;
    }

    int pushCount = 0;

    /**
     * Writes straight to preferences, and getPushCount reads them back, so the pushCount field is
     * never the source of truth.
     */
    public void setPushCount(int pushCount) {
        dEditor.putInt("pushCount", pushCount);
        dEditor.commit();
    }

    public int getPushCount() {
        pushCount = sp.getInt("pushCount", 0);
        return pushCount;
    }

    boolean isGuan = false;

    public boolean isGuan() {
        isGuan = sp.getBoolean("isGuan", false);
        return isGuan;
    }

    public void setGuan(boolean isGuan) {
        dEditor.putBoolean("isGuan", isGuan);
        dEditor.commit();

    }

    boolean isBao = false;

    public boolean isBao() {
        isBao = sp.getBoolean("isBao", false);
        return isBao;
    }

    public void setBao(boolean isBao) {
        dEditor.putBoolean("isBao", isBao);
        dEditor.commit();
    }

    /**
     * Not persisted: MainActivity clears it on its first creation, so later creations in the same
     * process check for a duplicate task.
     */
    boolean isOwn = true;

    public boolean isOwn() {
        return isOwn;
    }

    public void setOwn(boolean isOwn) {
        this.isOwn = isOwn;
    }
}
