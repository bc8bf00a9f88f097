/*
 * Hosts the app's main screen: a two-page ViewPager driven by a bottom bar of three icon tabs,
 * where the middle tab opens the upload screen instead of a page. onCreate registers for push
 * messages, finishes early if another task already has this activity at its base, reads the
 * optional "action" extra, builds the pages and badges in init(), and marks the user as logged in.
 * Badge views and the profile fragment are static, so notifyPage() can refresh them from anywhere
 * once init() has run. A background request reports the app switch as "on" at start and "off" on
 * exit through the shared thread pool.
 */
package com.garlelor.baoliaoyuan;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.callarel.nightmodel.NightModelManager;

import com.elvarex.bly.R;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.garlelor.base.ChangeColorIconWithText;
import com.garlelor.upload.UpNewsActivity;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.RequestPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends AppCompatActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    public static MyFragment thirdFragment;

    private ViewPager viewPage;
    private BaoLiaoFragment firstFragment;
    private GuanzhuFragment secondFragment;
    private static final String TAG = "MainActivity";
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private GestureDetectorCompat mDetector;
    private static int currentMode = 1;

    private Intent myIntent;


    /**
     * Static and overwritten on each creation; it is null when the launching intent has no
     * "action" extra.
     */
    private static String action = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init() makes the pages anew, so the ones saved before a recreate() are not restored.
        super.onCreate(null);
        // 去除应用程序Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // Registers with the push service under the name kept in the app's preferences; cb
        // receives the outcome.
        XGPushManager.registerPush(getApplicationContext(), MyApplication.getInstance().getPushName(),
                cb);
        // isOwn is true only for the first launch in the process; later launches finish when a
        // task already has this activity at its base, and leave the shared views to that one.
        if (!MyApplication.getInstance().isOwn) {
            boolean flag = isExistMainActivity(MainActivity.class);
            if (flag) {
                finish();
                return;
            }
        } else {
            MyApplication.getInstance().setOwn(false);
        }
        try {
            myIntent = getIntent();
            // A null result means the launch carried no "action" extra; the catch runs only if
            // reading the extra throws, and then falls back to "0".
            action = myIntent.getStringExtra("action");
        } catch (Exception e) {
            action = "0";
            Log.e("MainActivity", "onCreate: " + action);
        }

        init();

        // The login flag is written on every creation that is not a finishing duplicate.
        SharedPreferences sp = getSharedPreferences("loginFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isLogin", true);
        editor.commit();

    }

    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mTabs = new ArrayList<Fragment>();
    private int currIndex;// 当前页卡编号

    /**
     * Static so the static notifyPage() can update them; they point at the views found by the
     * latest init().
     */
    public static TextView msgCount;
    public static TextView pushDian;
    public static TextView freshDian;
    private Button settinng;

    /**
     * isFresh is only logged here; canFresh decides whether the next tap on the first tab reloads
     * its page.
     */
    public static boolean isFresh = false;
    public static boolean canFresh = true;

    public void init() {

        msgCount = (TextView) findViewById(R.id.msgCount);
        pushDian = (TextView) findViewById(R.id.pushDian);
        freshDian = (TextView) findViewById(R.id.freshDian);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        one = (ChangeColorIconWithText) findViewById(R.id.id_indicator_one);
        // Only tabs one and three go into mTabIndicators, so index 0 stands for the first page and
        // index 1 for the second; tab two gets a click listener but no page and no alpha changes.
        mTabIndicators.add(one);
        two = (ChangeColorIconWithText) findViewById(R.id.id_indicator_two);
        three = (ChangeColorIconWithText) findViewById(R.id.id_indicator_three);
        mTabIndicators.add(three);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        firstFragment = new BaoLiaoFragment();
        thirdFragment = new MyFragment();
        mTabs.add(firstFragment);
        mTabs.add(thirdFragment);
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabs.get(position);
            }
        };
        // A limit of 2 keeps both pages alive at once, so switching tabs does not destroy either
        // page.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        // The first tab starts highlighted; a non-null action below moves the highlight and the
        // pager to the second page without animation.
        mTabIndicators.get(0).setIconAlpha(1.0f);

        if (action != null) {
            resetOtherTabs();
            mTabIndicators.get(1).setIconAlpha(1.0f);
            mViewPager.setCurrentItem(1, false);// 切换的是哪个fragmeng
        }
        // The switch report is queued while swich is still "on", and runs on the application's
        // pool so the network call stays off the UI thread.
        cachedThreadPool = MyApplication.getInstance().getCachedThreadPool();
        if (cachedThreadPool != null) {
            cachedThreadPool.execute(turn);
        }
    }

    @Override
    protected void onDestroy() {
        NightModelManager.getInstance().detach(this);
        super.onDestroy();
    }

    ExecutorService cachedThreadPool;

    @Override
    public void onClick(View v) {
        clickTab(v);
    }

    ChangeColorIconWithText one;
    ChangeColorIconWithText two;
    ChangeColorIconWithText three;

    private List<ChangeColorIconWithText> mTabIndicators = new ArrayList<ChangeColorIconWithText>();

    @Override
    protected void onResume() {
        super.onResume();
        // Badges are read from preferences on every resume, so counts saved while this screen was
        // hidden appear here.
        if (MyApplication.getInstance().getPushCount() > 0) {
            msgCount.setVisibility(View.VISIBLE);
            msgCount.setText(MyApplication.getInstance().getPushCount() + "");
        } else {
            msgCount.setVisibility(View.GONE);
        }
        if (MyApplication.getInstance().isGuan()) {
            pushDian.setVisibility(View.VISIBLE);
        } else {
            pushDian.setVisibility(View.GONE);
        }
        if (MyApplication.getInstance().isBao()) {
            pushDian.setVisibility(View.VISIBLE);
        } else {
            pushDian.setVisibility(View.GONE);
        }

        // thirdFragment already exists here, because init() runs on every creation that does not
        // finish early, and an activity finished in onCreate goes straight to onDestroy.
        thirdFragment.notifyPage();

    }

    /**
     * Type 1 refreshes the message count and the dot from isBao, type 2 the dot from isGuan, type
     * 3 shows the refresh dot; every type then refreshes the profile fragment. It depends on the
     * static views and fragment set by init(), so it needs an instance to have been created first.
     */
    public static void notifyPage(int type) {
        if (type == 1) {
            if (MyApplication.getInstance().getPushCount() > 0) {
                msgCount.setVisibility(View.VISIBLE);
                msgCount.setText(MyApplication.getInstance().getPushCount() + "");
            } else {
                msgCount.setVisibility(View.GONE);
            }
            if (MyApplication.getInstance().isBao()) {
                pushDian.setVisibility(View.VISIBLE);
            } else {
                pushDian.setVisibility(View.GONE);
            }
        } else if (type == 2) {
            if (MyApplication.getInstance().isGuan()) {
                pushDian.setVisibility(View.VISIBLE);
            } else {
                pushDian.setVisibility(View.GONE);
            }
        }  else if (type ==3){
            Log.i("TTTT",isFresh+"&&&&&&&&&&&&&&");
            freshDian.setVisibility(View.VISIBLE);

        }
        thirdFragment.notifyPage();
    }

    String swich = "on";

    /**
     * Sends the user id, the platform name and the current swich value to the switch endpoint,
     * then parses the reply as a JSON object and reads its "success" field; every failure,
     * including a reply that is not a JSON object, is swallowed.
     */
    Runnable turn = new Runnable() {

        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", MyApplication.getInstance().getUserId_2());
            map.put("currentMSystem", "android");
            map.put("appSwitch", swich);

            String url = RequestPath.turnSwitch;
            try {
                String result = CommantUtil.uploadSubmit(url, map,
                        new ArrayList<>());
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject commentsResponse = (JSONObject) commentsParser
                        .nextValue();
                String success = commentsResponse.getString("success");

            } catch (Exception e) {

            }

        }
    };
    XGIOperateCallback cb = new XGIOperateCallback() {
        @Override
        public void onSuccess(Object data, int flag) {
            data.toString();
        }

        @Override
        public void onFail(Object data, int errCode, String msg) {
            data.toString();

        }
    };

    /**
     * Returns true when any of up to ten running tasks has this activity as its base; if the
     * package manager cannot resolve the activity it returns false at once.
     */
    private boolean isExistMainActivity(Class<?> cls) {
        boolean exists = false;
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        if (cmpName == null) {
            return exists;
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // 至多获取10个任务
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
            if (taskInfo.baseActivity.equals(cmpName)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // A zero offset means the pager is resting on a page, where position + 1 would run past
        // the last indicator, so alpha is blended only mid-swipe. Example: dragging from page 0 at
        // offset 0.3 gives the first tab 0.7 and the second 0.3.
        if (positionOffset > 0) {
            ChangeColorIconWithText left = mTabIndicators.get(position);
            ChangeColorIconWithText right = mTabIndicators.get(position + 1);
            left.setIconAlpha(1 - positionOffset);
            right.setIconAlpha(positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 重置其他的Tab
     */
    private void resetOtherTabs() {
        for (int i = 0; i < mTabIndicators.size(); i++) {
            mTabIndicators.get(i).setIconAlpha(0);
        }
    }

    /**
     * 点击Tab按钮
     *
     * @param v
     */
    private void clickTab(View v) {

        switch (v.getId()) {
            // canFresh is false only when tab three was tapped last, so returning from the second
            // page just switches back and a second tap refreshes. Example: tap three, then one,
            // and there is no refresh but canFresh becomes true; tap one again, and the page
            // reloads and the refresh dot hides.
            case R.id.id_indicator_one:
                resetOtherTabs();
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction();
                mTabIndicators.get(0).setIconAlpha(1.0f);
                mViewPager.setCurrentItem(0, false);// 切换的是哪个fragmeng
                if (canFresh) {
                    firstFragment.refresh();
                    freshDian.setVisibility(View.GONE);
                }
                canFresh = true;
                break;
            case R.id.id_indicator_two:
                // The middle tab leaves the pager untouched and opens the upload screen on top.
                Intent intent = new Intent(MainActivity.this,
                        UpNewsActivity.class);
                startActivity(intent);
                break;
            case R.id.id_indicator_three:
                canFresh = false;
                resetOtherTabs();
                mTabIndicators.get(1).setIconAlpha(1.0f);
                mViewPager.setCurrentItem(1, false);// 切换的是哪个fragmeng
                break;

            default:
                break;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState); // 父类方法
        Log.e(MainActivity.class.getName(), "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(MainActivity.class.getName(), "onRestoreInstanceState");
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit: presses at 0 and 1500 ms quit, while presses
            // at 0 and 2500 ms only show the hint again and restart the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // The switch is set to "off" before the report is queued, so the pool reports the
                // exit; then the activity finishes and the process ends.
                swich = "off";
                if (cachedThreadPool != null) {
                    cachedThreadPool.execute(turn);
                }
                finish();
                System.exit(0);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
