package com.garlelor.baoliaoyuan;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvarex.bly.R;
import com.garlelor.TestServer;
import com.garlelor.Ui;
import com.garlelor.upload.UpNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

import me.bly.greendao.BaoLiaoInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MainActivityTest {

    @Test
    public void theFirstPageShowsTheStandInsRevealsByType() throws Exception {
        int uid = Ui.user("图文作者");
        Ui.publish(uid, "文字", "1", "1", "[{\"type\":\"1\",\"content\":\"正文\"}]");
        Ui.publish(uid, "语音", "1", "100", "[{\"type\":\"3\",\"content\":\"http://api.example:8081/files/v.mp3\"}]");
        String img = "{\"type\":\"2\",\"content\":\"http://api.example:8081/files/i.jpg\"}";
        Ui.publish(uid, "三图", "1", "10", "[" + img + "," + img + "," + img + "]");
        Ui.publish(uid, "付费", "2", "11", "[{\"type\":\"1\",\"content\":\"秘密\"}," + img + "]");
        TestServer.login("看客");
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = list(a);
        Ui.until(() -> list.getAdapter().getItemCount() >= 4 && list.getChildCount() >= 4);
        View paid = list.getChildAt(0), grid = list.getChildAt(1), voice = list.getChildAt(2), text = list.getChildAt(3);
        assertEquals("付费", ((TextView) paid.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.chargeBtn).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.desTV).getVisibility());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.gridView).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.card01).getVisibility());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.voiceLayout).getVisibility());
        assertEquals(View.GONE, voice.findViewById(R.id.chargeBtn).getVisibility());
        assertEquals("正文", ((TextView) text.findViewById(R.id.desTV)).getText().toString());
        assertEquals(View.GONE, text.findViewById(R.id.voiceLayout).getVisibility());
        assertEquals("刚刚", ((TextView) text.findViewById(R.id.timeTV)).getText().toString());
        assertEquals("图文作者", ((TextView) text.findViewById(R.id.nameTV)).getText().toString());

        text.findViewById(R.id.rl_card).performClick();
        BaoLiaoInfo bean = (BaoLiaoInfo) shadowOf(a).getNextStartedActivity().getSerializableExtra("bean");
        assertEquals("文字", bean.getTitle());
    }

    @Test
    public void aPullDownTellsHowManyRevealsOthersPublishedSinceTheLastRefresh() throws Exception {
        int uid = Ui.user("新作者");
        Ui.publish(uid, "旧的", "1", "1", "[]");
        TestServer.login("刷新者");
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        Ui.until(() -> list(a).getAdapter().getItemCount() > 0);
        refresh(() -> a.findViewById(R.id.id_indicator_one).performClick());
        TextView banner = (TextView) a.findViewById(R.id.upCountTV);
        Ui.until(() -> banner.getText().length() > 0);
        Ui.publish(uid, "新的一", "1", "1", "[]");
        Ui.publish(uid, "新的二", "1", "1", "[]");
        refresh(() -> Ui.drag(a.findViewById(R.id.upCountTV).getRootView().findViewWithTag("pullFresh"), 400));
        Ui.until(() -> banner.getText().toString().equals("更新了2条爆料"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        Ui.until(() -> list(a).getChildCount() > 0);
        assertEquals("新的二", ((TextView) list(a).getChildAt(0).findViewById(R.id.titleTV)).getText().toString());
    }

    @Test
    public void loadMorePagesOnWithoutRepeatingARevealBeforeAndAfterARefresh() throws Exception {
        int uid = Ui.user("多产作者");
        for (int i = 0; i < 70; i++) Ui.publish(uid, "第" + i + "条", "1", "1", "[]");
        TestServer.login("翻页者");
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        BaoLiaoFragment f = feed(a);
        Ui.until(() -> f.mDatasAll.size() == 10);
        loadMore(a);
        assertEquals(20, f.mDatasAll.size());
        refresh(() -> a.findViewById(R.id.id_indicator_one).performClick());
        Ui.until(() -> f.mDatasAll.size() == 50);
        loadMore(a);
        Set<Integer> nids = new HashSet<>();
        for (BaoLiaoInfo info : f.mDatasAll) assertTrue(nids.add(info.getNid()));
    }

    @Test
    public void theTabsSwitchPagesAndTheMiddleOneOpensPublishing() {
        TestServer.start();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) a.findViewById(R.id.id_viewpager);
        a.findViewById(R.id.id_indicator_three).performClick();
        assertEquals(1, pager.getCurrentItem());
        a.findViewById(R.id.id_indicator_one).performClick();
        assertEquals(0, pager.getCurrentItem());
        a.findViewById(R.id.id_indicator_two).performClick();
        assertEquals(UpNewsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsFinishes() {
        TestServer.start();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // MainActivity ends the process after finish(); the test keeps its JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(a.isFinishing());
    }

    /** The feed empties its list off the main thread; its answer waits until the screen has settled. */
    private static void refresh(Runnable action) {
        synchronized (TestServer.server()) {
            action.run();
            ShadowLooper.idleMainLooper();
        }
    }

    private static void loadMore(MainActivity a) throws Exception {
        RecyclerView list = list(a);
        int size = list.getAdapter().getItemCount();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Ui.until(() -> !list.canScrollVertically(1));
        Ui.drag((View) list.getParent(), -400);
        Ui.until(() -> feed(a).mDatasAll.size() > size);
    }

    static BaoLiaoFragment feed(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaoLiaoFragment) return (BaoLiaoFragment) f;
        }
        throw new AssertionError("no feed");
    }

    static RecyclerView list(MainActivity a) {
        ViewGroup pull = (ViewGroup) feed(a).getView().findViewWithTag("pullFresh");
        for (int i = 0; ; i++) {
            if (pull.getChildAt(i) instanceof RecyclerView) return (RecyclerView) pull.getChildAt(i);
        }
    }
}
