/*
 * Drives DetailActivity against the test server with two users: writer publishes and reader views.
 * Checks text, images, voice playback and seeking, and comments and replies shown as danmaku. Also
 * covers likes, the share popup, the danmaku switch, the paid lock with its WeChat order, and the
 * report screen. setUp signs writer in and then reader, so reader is the user kept on the device,
 * and gives the voice URL a 60-second length in ShadowMediaPlayer. Tests publish through addNews,
 * open the screen with a BaoLiaoInfo bean or a nid, and check server effects by reading
 * ApiServer's lists under its lock.
 */
package com.garlelor.baoliaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvarex.bly.R;
import com.garlelor.TestServer;
import com.garlelor.adapter.DataAdapter;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.RequestPath;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.imageio.ImageIO;

import apiserver.ApiServer;
import com.sun.net.httpserver.HttpServer;
import me.bly.greendao.BaoLiaoInfo;
import me.bly.greendao.VoiceUrlInfoDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * addNews publishes these URLs, and bean carries them too. That is why assertShown expects two
     * images with IMG2 second.
     */
    static final String IMG = ApiServer.BASE + "/files/d1.jpg", IMG2 = ApiServer.BASE + "/files/d2.jpg", VOICE = ApiServer.BASE + "/files/d.mp3";
    ApiServer server;
    /**
     * Uids from setUp. me is the reader, since the later login is the one stored for the app.
     */
    int author, me;
    DetailActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        author = TestServer.login("writer");
        me = TestServer.login("reader");
        // MediaInfo(60000, 0) gives a 60000 ms duration, shown as "01:00", and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void showsARevealByBeanAndByNidAndPlaysItsVoice() throws Exception {
        int nid = addNews("1");
        open("bean", bean(nid, "1"));
        assertShown();
        click(R.id.fab_play);
        await(() -> "01:00".equals(text(R.id.file_length_text_view)));
        // Advancing the looper clock by 3200 ms shows whole seconds only, so the display reads
        // "00:03".
        idle(Duration.ofMillis(3200));
        assertEquals("00:03", text(R.id.current_progress_text_view));
        // The second click pauses. Another 3.2 s of idling must leave the time at "00:03".
        click(R.id.fab_play);
        idle(Duration.ofMillis(3200));
        assertEquals("00:03", text(R.id.current_progress_text_view));
        // The third click resumes. The seek to 50 plus one second of play is expected to land in
        // the thirties, for example "00:30" or "00:31".
        click(R.id.fab_play);
        SeekBar seek = (SeekBar) activity.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
        l.onProgressChanged(seek, 50, true);
        l.onStopTrackingTouch(seek);
        idle(Duration.ofSeconds(1));
        assertTrue(text(R.id.current_progress_text_view).startsWith("00:3"));

        // Opening by nid makes the screen fetch the reveal itself, so the test waits for the title
        // before checking the screen.
        open("nid", "" + nid);
        await(() -> "标题".equals(text(R.id.titleTV)));
        assertShown();
    }

    @Test
    public void showsEveryImageOneUnderAnotherInOrder() throws Exception {
        // Each pair is width and height, and each aspect ratio differs, so a mixed-up row shows in
        // the size checks.
        int[][] sizes = {{300, 200}, {200, 300}, {100, 100}};
        String[] urls = new String[3];
        for (int i = 0; i < 3; i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(sizes[i][0], sizes[i][1], BufferedImage.TYPE_INT_RGB), "png", png);
            String path = "/files/row" + i + ".png";
            // ApiServer's maps are shared with its request threads, so writes take the server's
            // lock, as the reads in last and count do.
            synchronized (server) {
                server.files.put(path, png.toByteArray());
            }
            urls[i] = ApiServer.BASE + path;
        }
        BaoLiaoInfo b = bean(addNews("1"), "1");
        b.setImgContent(String.join(",", urls));
        open("bean", b);
        ListView list = (ListView) activity.findViewById(R.id.lv_img);
        // Each row's image comes on its own, in no fixed order: the check waits for all three.
        await(() -> list.getChildCount() == 3 && image(list, 0).getDrawable() != null
                && image(list, 1).getDrawable() != null && image(list, 2).getDrawable() != null);
        // top sums the heights of the earlier rows, so each row must start where the one above it
        // ends. The width must keep the source ratio to within 1 pixel: a 300x200 image shown 100
        // high must be 150 wide.
        for (int i = 0, top = 0; i < 3; top += image(list, i).getHeight(), i++) {
            assertEquals(top, list.getChildAt(i).getTop());
            assertEquals(sizes[i][0] * image(list, i).getHeight() / sizes[i][1], image(list, i).getWidth(), 1);
            assertEquals(sizes[i][1], image(list, i).getDrawable().getIntrinsicHeight());
        }
    }

    @Test
    public void anImageRowBoundAgainShowsOnlyItsNewImageAtThatImagesSize() throws Exception {
        int[][] sizes = {{300, 200}, {200, 300}, {100, 100}};
        String[] urls = new String[3];
        for (int i = 0; i < 3; i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(sizes[i][0], sizes[i][1], BufferedImage.TYPE_INT_RGB), "png", png);
            synchronized (server) {
                server.files.put("/files/again" + i + ".png", png.toByteArray());
            }
            urls[i] = ApiServer.BASE + "/files/again" + i + ".png";
        }
        // The last argument, 300, is taken as the row width. The 200x300 image is then 300 * 300 /
        // 200 = 450 high, and 300x200 gives 200.
        DataAdapter adapter = new DataAdapter(urls, RuntimeEnvironment.getApplication(), 300);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        ImageView img = (ImageView) row.findViewById(R.id.my_image_view);
        await(() -> img.getDrawable() != null);
        adapter.getView(1, row, parent);
        await(() -> img.getLayoutParams().height == 450);
        // The row is bound to the third image and, before that one comes, back to the first.
        adapter.getView(2, row, parent);
        adapter.getView(0, row, parent);
        // A late third image would come within a second and add its height.
        for (int i = 0; i < 40 && adapter.getHeight() < 900; i++) {
            Thread.sleep(25);
            idle(Duration.ofMillis(25));
        }
        // The row ends on the first image: a bitmap 200 high and a layout 300 * 200 / 300 = 200
        // high.
        assertEquals(200, ((BitmapDrawable) img.getDrawable()).getBitmap().getHeight());
        assertEquals(200, img.getLayoutParams().height);
    }

    @Test
    public void theFirstPlayStoresTheVoiceForLaterWithoutWaitingForItsDownload() throws Exception {
        // release holds back the slow server's answer until after the click. answered records
        // whether it has replied yet.
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler waits up to 3 seconds for release, then sends a 3-byte body.
        slow.createContext("/", ex -> {
            try {
                release.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            answered.set(true);
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write(new byte[]{1, 2, 3});
            ex.close();
        });
        slow.start();
        try {
            String voice = "http://127.0.0.1:" + slow.getAddress().getPort() + "/first.mp3";
            BaoLiaoInfo b = bean(addNews("1"), "1");
            b.setVoiceContent(voice);
            open("bean", b);
            click(R.id.fab_play);
            // Still unanswered right after the click, which shows that the click did not block on
            // the download.
            assertFalse(answered.get());
            release.countDown();
            VoiceUrlInfoDao voices = MyApplication.getInstance().daoSession.getVoiceUrlInfoDao();
            // The stored row appears only after the download completes. It must hold the URL and a
            // local file that exists.
            await(() -> voices.count() == 1);
            assertEquals(voice, voices.loadAll().get(0).getUrl());
            assertTrue(new File(voices.loadAll().get(0).getLocalUrl()).isFile());
        } finally {
            slow.stop(0);
        }
    }

    /**
     * row is a child index among the laid-out views, not an adapter position.
     */
    static ImageView image(ListView list, int row) {
        return (ImageView) list.getChildAt(row).findViewById(R.id.my_image_view);
    }

    @Test
    public void loadsSendsAndRepliesToComments() throws Exception {
        int nid = addNews("1");
        // Signing commenter in replaces reader as the stored user. The login at 636 restores
        // reader before the screen opens.
        int other = TestServer.login("commenter");
        Map<String, String> m = params(other, nid);
        m.put("parentId", "0");
        m.put("toUid", "" + author);
        m.put("content", "第一条");
        CommantUtil.uploadSubmit(RequestPath.addNewsComment, m, new ArrayList<>());
        // The comment's id is read from the server's last stored comment.
        int first = last().id;
        TestServer.login("reader");
        open("bean", bean(nid, "1"));
        // Danmaku text is the nickname, a full-width colon, then the content.
        await(() -> comments() == 1 && danmaku("commenter：第一条") != null);

        ShadowToast.reset();
        // Blank text brings the empty-danmaku toast and posts nothing, so the last comment is
        // still the first one.
        send("  ");
        await(() -> "弹幕不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(first, last().id);

        send("好料");
        // No wait here: the danmaku must show at once, before the server's reply arrives.
        assertTrue(danmaku("reader：好料") != null);
        await(() -> comments() == 2);
        assertEquals("好料", last().content);
        assertEquals(me, last().uid);
        int mine = last().id;

        ListView list = (ListView) activity.findViewById(R.id.lv_data);
        // Row 1 is expected to be the reader's own comment. The reply that follows must carry mine
        // as parentId and me as toUid.
        list.getAdapter().getView(1, null, list).findViewById(R.id.allLayout).performClick();
        // Sends the field's current text plus " 同意". assertReply compares the trimmed content with
        // "同意".
        send(text(R.id.ed_danmu) + " 同意");
        await(() -> comments() == 3);
        assertReply(mine, me, "同意");

        // Tapping the first comment's danmaku replies to that comment, addressed to commenter.
        danmaku("commenter：第一条").performClick();
        send(text(R.id.ed_danmu) + " 再顶");
        await(() -> comments() == 4);
        assertReply(first, other, "再顶");
    }

    @Test
    public void likesSharesAndRemembersTheDanmakuSwitch() throws Exception {
        int nid = addNews("1");
        open("bean", bean(nid, "1"));
        await(() -> "0".equals(text(R.id.zanCount)));
        click(R.id.im_zan);
        await(() -> "1".equals(text(R.id.zanCount)));
        // Counts only like links from me to this nid. One tap adds one link, and a second tap
        // removes it.
        assertEquals(1, count(server.likes, nid));
        assertTrue(danmaku("reader 赞了一下") != null);
        click(R.id.im_zan);
        await(() -> "0".equals(text(R.id.zanCount)));
        assertEquals(0, count(server.likes, nid));

        ShadowToast.reset();
        // Each share item closes the popup, as share checks. The first item only shows the
        // not-yet-open toast.
        share(R.id.rl_wxhy);
        assertEquals("暂未开放分享功能", ShadowToast.getTextOfLatestToast());
        share(R.id.rl_scwz);
        await(() -> count(server.collects, nid) == 1);
        share(R.id.rl_gzzz);
        await(() -> count(server.follows, author) == 1);
        share(R.id.rl_jb);
        // The report item opens TipOffActivity with the reveal's nid and the author as toUid.
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(TipOffActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("" + nid, report.getStringExtra("nid"));
        assertEquals("" + author, report.getStringExtra("toUid"));

        // The danmaku switch is expected to start on. Turning it off hides the danmaku view.
        await(() -> ((CompoundButton) activity.findViewById(R.id.sb_ios)).isChecked());
        ((CompoundButton) activity.findViewById(R.id.sb_ios)).setChecked(false);
        assertFalse(activity.findViewById(R.id.danmakuView).isShown());
        activity.finish();
        open("bean", bean(nid, "1"));
        // After reopening, half a second passes so any delayed update can run. The switch must
        // still be off, so the setting outlasts the activity.
        idle(Duration.ofMillis(500));
        assertFalse(((CompoundButton) activity.findViewById(R.id.sb_ios)).isChecked());
        assertFalse(activity.findViewById(R.id.danmakuView).isShown());
    }

    @Test
    public void paidRevealStaysLockedAndHandsTheOrderToWeChat() throws Exception {
        // lastReq is cleared so that the await sees only this test's request.
        WXAPIFactory.lastReq = null;
        int nid = addNews("2");
        open("bean", bean(nid, "2"));
        await(() -> activity.findViewById(R.id.payView).isShown());
        assertEquals("花费1.5元查看爆料", text(R.id.payBtn));
        click(R.id.payBtn);
        await(() -> WXAPIFactory.lastReq != null);
        ApiServer.Order order = server.orders.get(server.orders.size() - 1);
        // 1.5 yuan becomes 150 in hundredths.
        assertEquals(150, order.totalFee);
        PayReq req = (PayReq) WXAPIFactory.lastReq;
        assertEquals(order.prepayId, req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        // Nothing completes payment, so the order stays unpaid, the lock stays on, and the comment
        // list gets no adapter.
        assertFalse(order.paid);
        assertTrue(activity.findViewById(R.id.payView).isShown());
        assertNull(((ListView) activity.findViewById(R.id.lv_data)).getAdapter());
    }

    @Test
    public void reportSendsTheTickedReasonsAndRefusesAnIncompleteOne() throws Exception {
        int nid = addNews("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TipOffActivity.class)
                .putExtra("nid", "" + nid).putExtra("toUid", "" + author);
        Activity tip = Robolectric.buildActivity(TipOffActivity.class, intent).setup().get();
        // The report count before the attempts. Neither refused attempt may add a report.
        int reports = server.reports.size();
        report(tip, "请选择至少一项举报理由");
        ((CheckBox) tip.findViewById(R.id.checkBox1)).setChecked(true);
        ((CheckBox) tip.findViewById(R.id.checkBox3)).setChecked(true);
        report(tip, "请详细说明举报理由");
        assertEquals(reports, server.reports.size());
        ((TextView) tip.findViewById(R.id.ed_reason)).setText("造谣");
        report(tip, "举报成功，非常感谢！");
        Map<String, String> sent = server.reports.get(reports);
        // Ticked boxes 1 and 3 are sent as their numbers, joined by a comma.
        assertEquals("1,3", sent.get("reportType"));
        assertEquals("造谣", sent.get("reportReason"));
        assertEquals("" + author, sent.get("toUid"));
    }

    void report(Activity tip, String toast) throws Exception {
        ShadowToast.reset();
        tip.findViewById(R.id.button).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Publishes as author a reveal with one text part, two images and one voice, priced at 1.5.
     * charges picks free "1" or paid "2".
     */
    int addNews(String charges) throws Exception {
        Map<String, String> m = params(author, 0);
        m.put("title", "标题");
        m.put("charges", charges);
        m.put("price", "1.5");
        m.put("type", "110");
        JSONArray c = new JSONArray();
        for (String[] x : new String[][]{{"1", "正文"}, {"2", IMG}, {"2", IMG2}, {"3", VOICE}})
            c.put(new JSONObject().put("type", x[0]).put("content", x[1]));
        m.put("contents", c.toString());
        return new JSONObject(CommantUtil.uploadSubmit(RequestPath.addNews, m, new ArrayList<>())).getJSONObject("data").getInt("id");
    }

    static Map<String, String> params(int uid, int nid) {
        Map<String, String> m = new HashMap<>();
        m.put("uid", "" + uid);
        m.put("nid", "" + nid);
        return m;
    }

    /**
     * Mirrors what addNews published: writer's name, price 1.5, type "110", zero counters, the
     * text, both images joined by a comma, and the voice.
     */
    BaoLiaoInfo bean(int nid, String charges) {
        return new BaoLiaoInfo(null, nid, "", "writer", "标题", 1.5, charges, System.currentTimeMillis(), "110", author,
                0, 0, 0, 0, 0.0, 0, 0, "正文", IMG + "," + IMG2, VOICE, "");
    }

    /**
     * Replaces activity with a freshly built screen. The previous one is not finished here.
     */
    void open(String key, Serializable value) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra(key, value);
        activity = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        ShadowLooper.idleMainLooper();
    }

    void assertShown() {
        assertEquals("writer", text(R.id.nameTV));
        assertEquals("标题", text(R.id.titleTV));
        assertEquals("正文", text(R.id.desTV));
        Adapter images = ((ListView) activity.findViewById(R.id.lv_img)).getAdapter();
        assertEquals(2, images.getCount());
        assertEquals(IMG2, images.getItem(1));
    }

    void assertReply(int parentId, int toUid, String content) {
        ApiServer.Comment c = last();
        assertEquals(parentId, c.parentId);
        assertEquals(toUid, c.toUid);
        assertEquals(content, c.content.trim());
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 seconds, draining the main looper each time. The
     * final assertTrue fails if the condition never came true.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    void send(String s) {
        ((TextView) activity.findViewById(R.id.ed_danmu)).setText(s);
        click(R.id.btn_send);
    }

    void share(int item) {
        click(R.id.moreIcon);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
    }

    View danmaku(String text) {
        ViewGroup d = (ViewGroup) activity.findViewById(R.id.danmakuView);
        for (int i = 0; i < d.getChildCount(); i++)
            if (text.equals(((TextView) d.getChildAt(i)).getText().toString())) return d.getChildAt(i);
        return null;
    }

    /**
     * Returns -1 before the list has an adapter. Otherwise it returns the row count minus one: 1
     * comment gives an adapter of 2 rows.
     */
    int comments() {
        Adapter a = ((ListView) activity.findViewById(R.id.lv_data)).getAdapter();
        return a == null ? -1 : a.getCount() - 1;
    }

    ApiServer.Comment last() {
        synchronized (server) {
            return server.comments.get(server.comments.size() - 1);
        }
    }

    /**
     * Counts links from me to other only, under the server's lock.
     */
    int count(java.util.List<ApiServer.Link> links, int other) {
        int n = 0;
        synchronized (server) {
            for (ApiServer.Link l : links) if (l.uid == me && l.other == other) n++;
        }
        return n;
    }

    /**
     * Advances the main looper's clock by d and runs the tasks that fall due within it.
     */
    static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }


    void click(int id) {
        activity.findViewById(id).performClick();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
