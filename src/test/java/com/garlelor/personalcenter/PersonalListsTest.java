/*
 * Robolectric tests that drive the message centre's comment and system lists and the two reveal
 * lists against the test server, after seeding reveals and comments there. The shared helpers swap
 * a screen's thread pool for a single-thread executor blocked on a latch, so fetches queue up
 * while the test scrolls, pulls or taps. They then hand the app's pool back and wait for an exact
 * row count, so a page fetched twice or not at all shows up as a wrong count. Each test logs in
 * its own user, which keeps the seeded data of one test out of the others.
 */
package com.garlelor.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elvarex.bly.R;
import com.garlelor.TestServer;
import com.garlelor.Ui;
import com.garlelor.baoliaoyuan.MyApplication;
import com.garlelor.model.BaoLiaoMemberBean;
import com.garlelor.utils.RequestPath;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The message centre's two lists and the reveal lists: paging, refresh and failed fetches. */
@RunWith(RobolectricTestRunner.class)
public class PersonalListsTest {
    /**
     * Reveal contents with a single type "1" block, shared by every text reveal these tests
     * publish.
     */
    private static final String TEXT = "[{\"type\":\"1\",\"content\":\"正文\"}]";

    @Test
    public void commentMessagesLoadEachPageOnceAndEndEveryRefresh() throws Exception {
        CommentMessageFragment comments = messageCentre("plcAuthor").commentMessageFragment;
        // The lambda is how the helpers swap this fragment's pool in and out.
        pages(comments.getView(), p -> comments.cachedThreadPool = p);
    }

    @Test
    public void systemMessagesLoadEachPageOnceAndEndEveryRefresh() throws Exception {
        MessageCenterActivity a = messageCentre("plsAuthor");
        a.findViewById(R.id.tv_right).performClick();
        // Idling runs the tab's fragment transaction, after which the system fragment is the
        // second one the manager holds.
        ShadowLooper.idleMainLooper();
        SystemNotifyFragment system = (SystemNotifyFragment) a.getSupportFragmentManager().getFragments().get(1);
        pages(system.getView(), p -> system.cachedThreadPool = p);
    }

    @Test
    public void messageCentreRecreatedTakesUpItsRestoredFragments() throws Exception {
        TestServer.login("plTurner");
        ActivityController<MessageCenterActivity> c = Robolectric.buildActivity(MessageCenterActivity.class).setup();
        // After recreation the container must hold exactly one view, and it must be the restored
        // comment fragment's.
        c.recreate();
        ViewGroup box = (ViewGroup) c.get().findViewById(R.id.fragment_container);
        assertEquals(1, box.getChildCount());
        assertSame(c.get().commentMessageFragment.getView(), box.getChildAt(0));
    }

    @Test
    public void myRevealsLoadTheNextPageOnce() throws Exception {
        int me = TestServer.login("plMine");
        // Sixteen reveals: the first page holds 15, so the second page adds exactly one, for 16.
        for (int i = 0; i < 16; i++) Ui.publish(me, "我的料" + i, "1", "1", TEXT);
        MyBaoLiaoActivity a = Robolectric.buildActivity(MyBaoLiaoActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.id_recyclerview);
        count(list, 15);
        nextPageOnce(list, p -> a.cachedThreadPool = p, 16);
    }

    @Test
    public void memberRevealsStartTheVoiceAtTheTapLoadEachPageOnceAndRefresh() throws Exception {
        int star = Ui.user("plStar");
        // Twenty text reveals, then one voice reveal published last, which the test expects as the
        // top row; the first page shows 20 and the second brings the 21st.
        for (int i = 0; i < 20; i++) Ui.publish(star, "文字料" + i, "1", "1", TEXT);
        Ui.publish(star, "语音料", "1", "100", "[{\"type\":\"3\",\"content\":\"" + RequestPath.url + "/files/none.mp3\"}]");
        TestServer.login("plViewer");
        BaoLiaoMemberBean m = new BaoLiaoMemberBean();
        m.setUid(star);
        m.setNickName("plStar");
        m.setProfile("");
        m.setHeadImg("");
        PersonalBaoLiaoActivity a = Robolectric.buildActivity(PersonalBaoLiaoActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PersonalBaoLiaoActivity.class).putExtra("info", m)).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.id_recyclerview);
        count(list, 20);

        // The voice animation starts at the tap, on the main thread, while the pool is still busy.
        Ui.layout(list, 4000);
        // Child 0 is the top row, the voice reveal.
        View voice = list.getChildAt(0);
        CountDownLatch gate = new CountDownLatch(1);
        // Every task sent to this pool waits behind the latch, so none of the tap's background
        // work can run before the check.
        a.cachedThreadPool = held(gate);
        voice.findViewById(R.id.voiceLayout).performClick();
        // The state is captured before the gate opens and asserted only after the pool is handed
        // back, so a failure still leaves the screen with the app's pool.
        boolean running = ((AnimationDrawable) voice.findViewById(R.id.voiceImg).getBackground()).isRunning();
        gate.countDown();
        release(a.cachedThreadPool, p -> a.cachedThreadPool = p);
        assertTrue(running);

        nextPageOnce(list, p -> a.cachedThreadPool = p, 21);
        // The refresh brings back only the first page, so the count drops from 21 to 20.
        refreshUnderAnOldRow(a.getWindow().getDecorView(), list, R.id.rl_card);
        count(list, 20);
    }

    /** The message centre of an author whose reveal has 15 comments, so 15 system messages too. */
    private static MessageCenterActivity messageCentre(String author) throws Exception {
        // The fan is a second user whose 15 comments on the author's one reveal fill both message
        // lists.
        int uid = TestServer.login(author), fan = Ui.user(author + "Fan");
        int nid = Ui.publish(uid, "多评论的料", "1", "1", TEXT);
        for (int i = 0; i < 15; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", "" + fan);
            map.put("nid", "" + nid);
            map.put("content", "评论" + i);
            Ui.call(RequestPath.addNewsComment, map);
        }
        return Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
    }

    /** A list of 15 rows, 10 a page: a failed page, the next one, a refresh, an empty refresh. */
    private static void pages(View screen, Consumer<ExecutorService> pool) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.id_recyclerview);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
        // First page: 10 of the 15 rows.
        count(list, 10);
        ShadowToast.reset();
        // With the server offline the page fetch fails and shows the network-busy toast; the
        // finally block brings the server back even if that wait times out.
        TestServer.offline(true);
        try {
            end(list);
            Ui.until(() -> "网络繁忙！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestServer.offline(false);
        }
        // The page that failed is asked for again, once.
        nextPageOnce(list, pool, 15);

        // The tap and scroll hit a row from before the refresh; the list must still settle on the
        // first 10 rows and the spinner must stop.
        refreshUnderAnOldRow(screen, list, R.id.newsLayout);
        count(list, 10);
        Ui.until(() -> !spinner.isRefreshing());

        // A new user with no messages, so the next pull must empty the list and still stop the
        // spinner.
        TestServer.login("plNobody");
        Ui.pull(screen);
        count(list, 0);
        Ui.until(() -> !spinner.isRefreshing());
    }

    /** Scrolls to the end twice while the pool holds the first fetch back: the next page comes, once. */
    private static void nextPageOnce(RecyclerView list, Consumer<ExecutorService> pool, int all) throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        ExecutorService held = held(gate);
        // The screen now sends its fetches to the held pool, where they queue behind the blocking
        // task.
        pool.accept(held);
        // Two scrolls to the end while the first fetch is still pending; one fetch of the page
        // ends at all rows, while a second fetch of the same page would add its rows again.
        end(list);
        end(list);
        gate.countDown();
        release(held, pool);
        count(list, all);
    }

    /** A pull to refresh, then, before the new page comes, a tap on a row shown before and a scroll. */
    private static void refreshUnderAnOldRow(View screen, RecyclerView list, int tapped) throws Exception {
        // Lays the list out at a height of 300 so it has a first row to keep hold of.
        Ui.layout(list, 300);
        View row = list.getChildAt(0);
        // The tap and the scroll land on the old row before the new page arrives; nothing is
        // asserted here, and the caller's counts check the outcome.
        Ui.pull(screen);
        row.findViewById(tapped).performClick();
        list.scrollBy(0, 2000);
    }

    private static ExecutorService held(CountDownLatch gate) {
        // One thread whose first task blocks until the gate opens, so every later task waits in
        // its queue.
        ExecutorService one = Executors.newSingleThreadExecutor();
        one.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        });
        return one;
    }

    /** Lets the held fetches finish and gives the screen the app's pool back. */
    private static void release(ExecutorService held, Consumer<ExecutorService> pool) throws Exception {
        // Shutdown still runs the queued fetches; the wait fails the test if they take more than
        // 15 seconds.
        held.shutdown();
        assertTrue(held.awaitTermination(15, TimeUnit.SECONDS));
        pool.accept(MyApplication.getInstance().getCachedThreadPool());
    }

    /** Scrolling comes to rest with the list's last row in view. */
    private static void end(RecyclerView list) {
        // Jumps to the last row, then lays the list out tall enough to show it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Ui.layout(list, 4000);
        // The one-pixel smooth scroll followed by stopScroll takes the scroll state to settling
        // and back to idle, so scroll-state listeners see a scroll end at the last row.
        list.smoothScrollBy(0, 1);
        list.stopScroll();
    }

    private static void count(RecyclerView list, int n) throws Exception {
        // Waits through Ui.until for the adapter to hold exactly n rows.
        Ui.until(() -> list.getAdapter().getItemCount() == n);
    }
}
