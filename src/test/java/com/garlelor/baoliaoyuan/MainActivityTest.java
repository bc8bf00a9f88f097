/*
 * Drives MainActivity end to end under Robolectric against the TestServer server: the home feed
 * built by BaoLiaoFragment, its refresh and paging, the bottom tabs, the back key, the my page and
 * the night switch. Data is seeded through Ui.publish, Ui.user and TestServer.login before the
 * screen starts, and Ui.until polls until the fetches have reached the views. The refresh helper
 * holds the server's monitor while an action runs and the main looper idles. The feed, my and list
 * helpers dig fragments and the feed's RecyclerView out of the activity, so each test can read
 * rows and fields directly.
 */
package com.garlelor.baoliaoyuan;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;

import com.elvarex.bly.R;
import com.garlelor.TestServer;
import com.garlelor.Ui;
import com.garlelor.base.TopViewActivity;
import com.garlelor.personalcenter.*;
import com.garlelor.upload.UpNewsActivity;
import com.garlelor.utils.RequestPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import cn.callarel.nightmodel.utils.PersistenceUtils;
import me.bly.greendao.BaoLiaoInfo;

import static com.garlelor.Ui.started;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.*;

/** The main screen: its tabs, the home feed and the my page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MainActivityTest {

    @Test
    public void theFirstPageShowsTheStandInsRevealsByType() throws Exception {
        // Four reveals by one author. The list shows them in reverse order of publishing, so the
        // paid one, published last, is row 0 and the text one is row 3.
        int uid = Ui.user("图文作者");
        String img = "{\"type\":\"2\",\"content\":\"http://api.example:8081/files/i.jpg\"}";
        Ui.publish(uid, "文字", "1", "1", "[{\"type\":\"1\",\"content\":\"正文\"}]");
        Ui.publish(uid, "语音", "1", "100", "[{\"type\":\"3\",\"content\":\"http://api.example:8081/files/v.mp3\"}]");
        Ui.publish(uid, "三图", "1", "10", "[" + img + "," + img + "," + img + "]");
        Ui.publish(uid, "付费", "2", "11", "[" + img + "]");
        TestServer.login("看客");
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = list(a);
        Ui.until(() -> list.getChildCount() >= 4);
        View paid = list.getChildAt(0), grid = list.getChildAt(1), voice = list.getChildAt(2), text = list.getChildAt(3);
        assertEquals("付费", text(paid, R.id.titleTV));
        // Each row type shows only its own block. The paid row shows a charge button and hides the
        // card and the description; the image row shows the grid, the voice row shows the voice
        // layout, and the text row shows none of these.
        assertTrue(shown(paid, R.id.chargeBtn) && !shown(paid, R.id.card01) && !shown(paid, R.id.desTV));
        assertTrue(shown(grid, R.id.gridView) && !shown(grid, R.id.card01) && !shown(grid, R.id.chargeBtn));
        assertTrue(shown(voice, R.id.voiceLayout) && !shown(voice, R.id.card01) && !shown(voice, R.id.gridView));
        assertTrue(!shown(text, R.id.voiceLayout) && !shown(text, R.id.card01) && !shown(text, R.id.gridView));
        // The time label of a reveal that was just published reads 刚刚.
        assertEquals("正文 刚刚", text(text, R.id.desTV) + " " + text(text, R.id.timeTV));
        // Tapping the card starts the next screen with the row's BaoLiaoInfo in the bean extra, so
        // its title must be the text reveal's.
        text.findViewById(R.id.rl_card).performClick();
        assertEquals("文字", ((BaoLiaoInfo) Ui.next(a).getSerializableExtra("bean")).getTitle());
    }

    @Test
    public void aPullDownTellsHowManyRevealsOthersPublishedSinceTheLastRefresh() throws Exception {
        int uid = Ui.user("新作者");
        Ui.publish(uid, "旧的", "1", "1", "[]");
        TestServer.login("刷新者");
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        Ui.until(() -> list(a).getChildCount() > 0);
        // A first refresh sets the baseline the banner counts from; the test waits until the
        // banner has any text before it publishes more.
        refresh(() -> a.findViewById(R.id.id_indicator_one).performClick());
        TextView banner = (TextView) a.findViewById(R.id.upCountTV);
        Ui.until(() -> banner.getText().length() > 0);
        Ui.publish(uid, "新的一", "1", "1", "[]");
        Ui.publish(uid, "新的二", "1", "1", "[]");
        // A downward drag of 400 on the view tagged pullFresh starts the second refresh. The two
        // reveals published in between must be reported as 2, and the newest must appear first.
        refresh(() -> Ui.drag(banner.getRootView().findViewWithTag("pullFresh"), 400));
        Ui.until(() -> banner.getText().toString().equals("更新了2条爆料"));
        assertTrue(banner.isShown());
        Ui.until(() -> text(list(a).getChildAt(0), R.id.titleTV).equals("新的二"));
    }

    @Test
    public void loadMorePagesOnWithoutRepeatingARevealBeforeAndAfterARefresh() throws Exception {
        int uid = Ui.user("多产作者");
        // Seventy reveals, far more than a page: the first load brings ten and each load-more
        // brings another ten.
        for (int i = 0; i < 70; i++) Ui.publish(uid, "第" + i + "条", "1", "1", "[]");
        TestServer.login("翻页者");
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        BaoLiaoFragment f = feed(a);
        Ui.until(() -> f.mDatasAll.size() == 10);
        loadMore(a);
        assertEquals(20, f.mDatasAll.size());
        refresh(() -> a.findViewById(R.id.id_indicator_one).performClick());
        // After the refresh the feed holds fifty. The next load-more must append only reveals not
        // already held, which is checked by adding each nid to a set.
        Ui.until(() -> f.mDatasAll.size() == 50);
        loadMore(a);
        Set<Integer> nids = new HashSet<>();
        for (BaoLiaoInfo info : f.mDatasAll) assertTrue(nids.add(info.getNid()));
    }

    @Test
    public void aTapOrATabRefreshWhileAPageIsOnItsWayNeitherBreaksNorRepeatsTheList() throws Exception {
        int uid = Ui.user("连载作者");
        for (int i = 0; i < 30; i++) Ui.publish(uid, "连载" + i, "1", "1", "[]");
        TestServer.login("心急者");
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        BaoLiaoFragment f = feed(a);
        Ui.until(() -> f.mDatasAll.size() == 10);
        // The feed's fetches run on one thread here, so the test can wait for a fetch's answer
        // without letting it reach the screen.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // Swapped in after the first page, so only later fetches run on it. A no-op submitted to a
        // single thread finishes only after every task queued before it, which is how the waits
        // below know that a fetch has answered.
        f.cachedThreadPool = pool;
        RecyclerView list = list(a);
        list.scrollToPosition(9);
        // Waits until the list sits at its bottom, so the upward drag asks for the next page
        // instead of scrolling.
        Ui.until(() -> !list.canScrollVertically(1));
        // The home tab is tapped while the next page has come but is not yet shown.
        refresh(() -> Ui.drag((View) list.getParent(), -400));
        // The page request is still unanswered when refresh returns. This wait lets the answer
        // arrive on the pool thread while the main looper stays idle, so the tab tap lands before
        // the page is shown.
        pool.submit(() -> {}).get();
        a.findViewById(R.id.id_indicator_one).performClick();
        pool.submit(() -> {}).get();
        Ui.until(() -> f.mDatasAll.size() >= 20);
        Set<Integer> nids = new HashSet<>();
        // However the page and the tab refresh interleave, no nid may appear twice.
        for (BaoLiaoInfo info : f.mDatasAll) assertTrue(nids.add(info.getNid()));

        // A row is tapped while a refresh has come but is not yet shown.
        refresh(() -> a.findViewById(R.id.id_indicator_one).performClick());
        // Same pattern for a refresh: its answer has arrived but the rows still show the old data
        // when the first row is tapped, and the started screen must get the row that was on
        // screen.
        pool.submit(() -> {}).get();
        View row = list.getChildAt(0);
        row.findViewById(R.id.rl_card).performClick();
        assertEquals(text(row, R.id.titleTV), ((BaoLiaoInfo) Ui.next(a).getSerializableExtra("bean")).getTitle());
        // Once the main looper runs, the delayed answer lands and the feed grows past twenty.
        Ui.until(() -> f.mDatasAll.size() > 20);
        pool.shutdown();
    }

    @Test
    public void aRefreshThatCannotReachTheServerEndsItsSpinnerAndSaysSo() throws Exception {
        Ui.publish(Ui.user("有料者"), "有一条", "1", "1", "[]");
        TestServer.login("断网者");
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        Ui.until(() -> list(a).getChildCount() > 0);
        // While offline, the tab refresh must end with the busy toast; the finally block turns the
        // network back on even when the wait fails.
        TestServer.offline(true);
        try {
            a.findViewById(R.id.id_indicator_one).performClick();
            Ui.until(() -> "网络繁忙！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestServer.offline(false);
        }
        // A scroll offset of 0 on the pull view means the refresh header has been put away.
        assertEquals(0, feed(a).getView().findViewWithTag("pullFresh").getScrollY());
    }

    @Test
    public void aSecondMainScreenOverATaskThatHasOneFinishesAndLeavesTheFirstOnesViews() throws Exception {
        TestServer.start();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(a, MainActivity.class);
        // Robolectric's ActivityManager now reports one task whose base is MainActivity, as if the
        // app were already running.
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        // The second screen is only created, not resumed, so onCreate alone must see the existing
        // task and finish.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(second.isFinishing());
        // notifyPage is static, so a call made after the second screen finished must still reach
        // the first screen's views, here the refresh dot.
        MainActivity.notifyPage(3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.freshDian).getVisibility());
    }

    @Test
    public void theTabsSwitchPagesAndTheMiddleOneOpensPublishing() throws Exception {
        TestServer.start();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) a.findViewById(R.id.id_viewpager);
        // Indicator three selects pager page 1 and indicator one selects page 0. Indicator two
        // does not change pages; it starts UpNewsActivity.
        a.findViewById(R.id.id_indicator_three).performClick();
        assertEquals(1, pager.getCurrentItem());
        a.findViewById(R.id.id_indicator_one).performClick();
        assertEquals(0, pager.getCurrentItem());
        a.findViewById(R.id.id_indicator_two).performClick();
        assertEquals(UpNewsActivity.class, started(a));
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsFinishes() {
        TestServer.start();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // The first back press only warns and keeps the screen open.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
        // MainActivity ends the process after finish(); the test keeps its JVM.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException();
            }
        });
        try {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
        } finally {
            // Removed in finally, so later tests run without this manager.
            System.setSecurityManager(null);
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void myPageShowsTheProfileAndMoneyFromTheStandInAndARedDotForANewFan() throws Exception {
        // The profile is set on the server's user record, and another user follows this one before
        // the screen starts, so the first fetch already sees both.
        int me = TestServer.login("我的页");
        TestServer.server().user(me).profile = "我的简介";
        Map<String, String> map = new HashMap<>();
        map.put("uid", "" + Ui.user("粉丝甲"));
        map.put("toUid", "" + me);
        Ui.call(RequestPath.addUserAttention, map);
        View my = my(Robolectric.setupActivity(MainActivity.class));
        Ui.until(() -> text(my, R.id.nameTV).equals("我的页") && shown(my, R.id.fansDian));
        // Money is shown with two decimals and the yuan sign, and the push dot stays hidden.
        assertEquals("我的简介 0.00元", text(my, R.id.desTV) + " " + text(my, R.id.moneyTV));
        assertTrue(!shown(my, R.id.pushDian));
    }

    @Test
    public void theNightSwitchStoresNightModeAndTheRebuiltScreenShowsAndRefreshesTheFeed() throws Exception {
        int uid = TestServer.login("夜猫子");
        Ui.publish(uid, "夜里", "1", "1", "[]");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = screen.get();
        List<Object> rebuilt = new ArrayList<>();
        // A dynamic proxy implements every lifecycle callback. It records only onActivityCreated
        // for MainActivity instances and returns null for every call, which suits these void
        // methods.
        a.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                Application.class.getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onActivityCreated") && args[0] instanceof MainActivity) rebuilt.add(args[0]);
                    return null;
                }));
        // The night switch on the my page stores the mode and starts a TopViewActivity, which must
        // finish by itself within one second of looper time.
        my(a).findViewById(R.id.sb_tint_color_1).performClick();
        assertTrue(PersistenceUtils.isNightModel(a));
        TopViewActivity fading = Robolectric.buildActivity(TopViewActivity.class, Ui.next(a)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(fading.isFinishing());
        // The controller now holds the rebuilt activity. Exactly one MainActivity was created,
        // this one, and its configuration carries the night uiMode.
        MainActivity night = screen.get();
        assertEquals(Arrays.asList(night), rebuilt);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertTrue(shown(my(night), R.id.cover));
        Ui.until(() -> list(night).getChildCount() > 0);
        // The rebuilt screen reloads the feed and shows its night elements: the cover on the my
        // page and mengHead on the first row.
        assertTrue(shown(list(night).getChildAt(0), R.id.mengHead));
        Ui.publish(uid, "天亮", "1", "1", "[]");
        refresh(() -> night.findViewById(R.id.id_indicator_one).performClick());
        Ui.until(() -> text(list(night).getChildAt(0), R.id.titleTV).equals("天亮"));
    }

    @Test
    public void myPageRowsOpenTheirScreens() throws Exception {
        TestServer.start();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // rows[i] must open screens[i]; the two arrays are read in step and must stay the same
        // length.
        int[] rows = {R.id.mybaoliao, R.id.mySee, R.id.myLook, R.id.myFans, R.id.mySave, R.id.settings, R.id.headLayout, R.id.myinifo};
        Class<?>[] screens = {MyBaoLiaoActivity.class, MyLookedActivity.class, MyfollowActivity.class, MyFansActivity.class,
                MySaveActivity.class, SettingsAcivity.class, ChangeMessageActivity.class, MessageCenterActivity.class};
        for (int i = 0; i < rows.length; i++) {
            my(a).findViewById(rows[i]).performClick();
            assertEquals(screens[i], started(a));
        }
    }

    /** Runs action while the stand-in is held, so the feed's fetch answers only after the screen has settled. */
    private static void refresh(Runnable action) {
        synchronized (TestServer.server()) {
            action.run();
            // The main looper is idled while the monitor is still held, so everything the action
            // posted runs before the lock is released.
            ShadowLooper.idleMainLooper();
        }
    }

    private static void loadMore(MainActivity a) throws Exception {
        RecyclerView list = list(a);
        int size = list.getAdapter().getItemCount();
        // Scrolls to the last adapter position and waits until the list can go no further, so the
        // upward drag on its parent asks for the next page. Returns once the feed holds more than
        // the count read at the start.
        list.scrollToPosition(size - 1);
        Ui.until(() -> !list.canScrollVertically(1));
        Ui.drag((View) list.getParent(), -400);
        Ui.until(() -> feed(a).mDatasAll.size() > size);
    }

    private static <T extends Fragment> T fragment(MainActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the wanted class; if there is none, the test fails
            // with an error naming the class.
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type);
    }

    private static BaoLiaoFragment feed(MainActivity a) {
        return fragment(a, BaoLiaoFragment.class);
    }

    private static View my(MainActivity a) {
        return fragment(a, MyFragment.class).getView();
    }

    private static RecyclerView list(MainActivity a) {
        // The RecyclerView is looked up among the direct children of the view tagged pullFresh,
        // not by id.
        ViewGroup pull = (ViewGroup) feed(a).getView().findViewWithTag("pullFresh");
        for (int i = 0; ; i++) {
            if (pull.getChildAt(i) instanceof RecyclerView) return (RecyclerView) pull.getChildAt(i);
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
