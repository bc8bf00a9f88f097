/*
 * Drives the personal-center screens under Robolectric against the TestServer server: profile
 * editing, the message center, own reveals, viewed reveals, saved reveals, followed users and
 * fans. The uid field is shared state. login and the fan loop set it, and api sends it as the
 * acting user, so each request runs as whoever was set last, and the order of login calls decides
 * who did what. Seed data is made through api and post before a screen starts, and until, count,
 * rows and texts read the result once the fetches have reached the views. Several tests hold the
 * server's monitor while they act and then call settle, to check that overlapping loads neither
 * duplicate nor lose rows.
 */
package com.garlelor.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvarex.bly.R;
import com.garlelor.TestServer;
import com.garlelor.Ui;
import com.garlelor.baoliaoyuan.DetailActivity;
import com.garlelor.baoliaoyuan.MyApplication;
import com.garlelor.model.BaoLiaoMemberBean;
import com.garlelor.upload.UpNewsActivity;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.RequestPath;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.bly.greendao.BaoLiaoInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
    /**
     * Id of the acting user as a string, sent as uid by api; it is null until the first login.
     */
    private String uid;

    @Test
    public void changeMessageCropsUploadsAndSavesTheProfile() throws Exception {
        login("cmUser");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChangeMessageActivity a = start(ChangeMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChangeMessageActivity.class).putExtra("nickName", "cmUser").putExtra("headImgs", ""));
        a.findViewById(R.id.headLayout).performClick();
        // The photo menu offers a gallery pick, which must start an ACTION_GET_CONTENT request for
        // a result.
        a.menuWindow.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity sa = shadowOf(a);
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File img = new File(a.getCacheDir(), "gallery.jpg");
        // A 300 by 200 JPEG is written and returned as the gallery's reply.
        jpeg(img, 300);
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // The picked file goes straight to UCrop as its input Uri.
        Intent crop = sa.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(img), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // UCropActivity itself needs --add-opens java.base/java.io under JDK 17: its reply, a square at the output Uri
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        jpeg(new File(out.getPath()), 200);
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // The cropped file is uploaded, and gaiImage becomes the full file URL on the server.
        // Stripping RequestPath.url leaves the key under which the server's files map holds it.
        until(() -> a.gaiImage.startsWith(RequestPath.url + "/files/"));
        assertTrue(TestServer.server().files.containsKey(a.gaiImage.substring(RequestPath.url.length())));

        ((EditText) a.findViewById(R.id.nameET)).setText("cmUser2");
        ((EditText) a.findViewById(R.id.contentET)).setText("爱爆料");
        // Submitting saves the name, profile and head image both in the loginMsg preferences and
        // on the server, which is checked through getUserInfo.
        a.findViewById(R.id.submitTV).performClick();
        until(() -> "资料修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("cmUser2", a.getSharedPreferences("loginMsg", 0).getString("nickName", ""));
        assertEquals(a.gaiImage, a.getSharedPreferences("loginMsg", 0).getString("headImg", ""));
        JSONObject me = api(RequestPath.getUserInfo).getJSONObject("data");
        assertEquals("cmUser2|爱爆料|" + a.gaiImage, me.getString("nickName") + "|" + me.getString("profile") + "|" + me.getString("headImg"));
    }

    @Test
    public void messageCenterListsCommentsAndClearsSystemMessages() throws Exception {
        // The seed runs in this order. The author posts nid. The fan posts other, then comments
        // on, likes and follows on the author's post. The author comments on the fan's post.
        // Finally the fan replies to that comment, addressed to the author.
        String author = login("mcAuthor"), nid = post("作者的料");
        login("mcFan");
        String other = post("粉丝的料");
        api(RequestPath.addNewsComment, "nid", nid, "content", "好料");
        api(RequestPath.addNewsAssist, "nid", nid);
        api(RequestPath.addUserAttention, "toUid", author);
        login("mcAuthor");
        api(RequestPath.addNewsComment, "nid", other, "content", "我来评论");
        // The author's comment is the only one on other so far, so it is the first; its id becomes
        // the reply's parentId.
        String cid = api(RequestPath.getNewsComments, "nid", other).getJSONArray("data").getJSONObject(0).getString("id");
        login("mcFan");
        api(RequestPath.addNewsComment, "nid", other, "parentId", cid, "toUid", author, "content", "回复作者");
        login("mcAuthor");

        MessageCenterActivity a = start(MessageCenterActivity.class, null);
        RecyclerView comments = list(a.commentMessageFragment.getView());
        // Two comment rows for the author: the fan's comment on nid and the reply. The shown text
        // must also include the author's own comment that the reply answers.
        count(comments, 2);
        String shown = texts(comments);
        assertTrue(shown, shown.contains("好料") && shown.contains("回复作者") && shown.contains("我来评论"));

        // tv_right switches to the system messages, the second fragment, and the looper is idled
        // so that fragment exists before it is read.
        a.findViewById(R.id.tv_right).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView system = list(a.getSupportFragmentManager().getFragments().get(1).getView());
        // The fan's actions give three system rows, among them the like and the follow, each
        // naming the fan.
        count(system, 3);
        shown = texts(system);
        assertTrue(shown, shown.contains("赞了你的爆料") && shown.contains("关注了你") && shown.contains("mcFan"));
        // Clearing asks for confirmation and then empties both the list and the server's record.
        a.findViewById(R.id.tv_clear).performClick();
        confirm();
        count(system, 0);
        assertEquals(0, api(RequestPath.getUserSystemMessage, "searchUid", author).getJSONArray("data").length());

        // The first comment row opens DetailActivity for the reveal it was made on, other.
        rows(comments).get(0).findViewById(R.id.newsLayout).performClick();
        assertEquals(other, opened(a, DetailActivity.class).getStringExtra("nid"));
    }

    @Test
    public void myBaoLiaoShowsUnreadCommentsAndOpensRevealAndPublishing() throws Exception {
        login("mbAuthor");
        String nid = post("我的第一条料");
        login("mbReader");
        api(RequestPath.addNewsComment, "nid", nid, "content", "看过");
        login("mbAuthor");
        MyBaoLiaoActivity a = start(MyBaoLiaoActivity.class, null);
        // One own reveal. Its pushCount reads 1 for the reader's comment, and newIcon marks it as
        // unread.
        count(list(a), 1);
        View row = rows(list(a)).get(0);
        assertEquals("我的第一条料|1", text(row, R.id.titleTV) + "|" + text(row, R.id.pushCount));
        assertEquals(View.VISIBLE, row.findViewById(R.id.newIcon).getVisibility());
        // The row opens the reveal with the bean extra, and addbao starts publishing.
        row.findViewById(R.id.itemLayout).performClick();
        assertEquals(Integer.parseInt(nid), ((BaoLiaoInfo) opened(a, DetailActivity.class).getSerializableExtra("bean")).getNid());
        a.findViewById(R.id.addbao).performClick();
        opened(a, UpNewsActivity.class);
    }

    @Test
    public void myLookedListsOpenedRevealsNewestFirstAndClears() throws Exception {
        login("mlAuthor");
        String first = post("先看的料"), second = post("后看的料");
        login("mlReader");
        api(RequestPath.getNewsInfo, "nid", first);
        // A short pause gives the two views different times, so the newest-first order is fixed.
        Thread.sleep(5);
        api(RequestPath.getNewsInfo, "nid", second);
        MyLookedActivity a = start(MyLookedActivity.class, null);
        count(list(a), 2);
        assertEquals("后看的料|先看的料", text(rows(list(a)).get(0), R.id.titleTV) + "|" + text(rows(list(a)).get(1), R.id.titleTV));
        a.findViewById(R.id.tv_clear).performClick();
        confirm();
        count(list(a), 0);
        assertEquals(0, api(RequestPath.getUserBrowseRecord).getJSONArray("data").length());
    }

    @Test
    public void mySaveRemovesACollectionAfterTheSheet() throws Exception {
        login("msAuthor");
        String one = post("收藏一"), two = post("收藏二");
        login("msReader");
        // Collections are listed newest first, so the second one saved is row 0.
        api(RequestPath.addNewsCollect, "nid", one);
        api(RequestPath.addNewsCollect, "nid", two);
        MySaveActivity a = start(MySaveActivity.class, null);
        count(list(a), 2);
        assertEquals("收藏二", text(rows(list(a)).get(0), R.id.titleTV));
        // A long press opens a sheet whose first entry removes the collection. Afterwards only the
        // first collection is left, on screen and on the server.
        rows(list(a)).get(0).findViewById(R.id.itemLayout).performLongClick();
        View item = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0);
        assertEquals("取消收藏", ((TextView) item).getText().toString());
        item.performClick();
        count(list(a), 1);
        assertEquals("收藏一", text(rows(list(a)).get(0), R.id.titleTV));
        JSONArray left = api(RequestPath.getUserCollectNews).getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals(one, left.getJSONObject(0).getString("id"));
    }

    @Test
    public void myFollowTogglesAndOpensTheMemberPageWhichTogglesToo() throws Exception {
        String star = login("mfStar");
        post("明星的料");
        login("mfMe");
        api(RequestPath.addUserAttention, "toUid", star);
        MyfollowActivity a = start(MyfollowActivity.class, null);
        count(list(a), 1);
        // btn unfollows and then refollows, which is checked by counting the server's follows;
        // tg_gz shows while the user is not followed.
        rows(list(a)).get(0).findViewById(R.id.btn).performClick();
        until(() -> follows() == 0);
        assertEquals(View.VISIBLE, rows(list(a)).get(0).findViewById(R.id.tg_gz).getVisibility());
        rows(list(a)).get(0).findViewById(R.id.btn).performClick();
        until(() -> follows() == 1);
        // The row opens the member's page with a BaoLiaoMemberBean in info. Started from that
        // intent, the page shows the member's reveals and the same toggle, with tg_img shown while
        // the member is followed.
        rows(list(a)).get(0).findViewById(R.id.itemLayout).performClick();
        Intent open = opened(a, PersonalBaoLiaoActivity.class);
        assertEquals(Integer.parseInt(star), ((BaoLiaoMemberBean) open.getSerializableExtra("info")).getUid());

        PersonalBaoLiaoActivity p = start(PersonalBaoLiaoActivity.class, open);
        assertEquals("mfStar", text(p, R.id.tv_name));
        count(list(p), 1);
        assertTrue(texts(list(p)).contains("明星的料"));
        p.findViewById(R.id.btn).performClick();
        until(() -> follows() == 0);
        assertEquals(View.VISIBLE, p.findViewById(R.id.tg_gz).getVisibility());
        p.findViewById(R.id.btn).performClick();
        until(() -> follows() == 1);
        assertEquals(View.VISIBLE, p.findViewById(R.id.tg_img).getVisibility());
    }

    @Test
    public void myFansListsFollowersWithoutButtonAndOpensTheirPageAsFan() throws Exception {
        String idol = login("fnIdol");
        login("fnFan");
        api(RequestPath.addUserAttention, "toUid", idol);
        login("fnIdol");
        MyFansActivity a = start(MyFansActivity.class, null);
        // Rows on the fans list hide the follow button. The member page opened from a fan row gets
        // kind fans and hides its button too.
        assertEquals("我的粉丝", text(a, R.id.titleTV));
        count(list(a), 1);
        View row = rows(list(a)).get(0);
        assertEquals("fnFan", text(row, R.id.tv_name));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btn).getVisibility());
        row.findViewById(R.id.itemLayout).performClick();
        Intent open = opened(a, PersonalBaoLiaoActivity.class);
        assertEquals("fans", open.getStringExtra("kind"));
        assertEquals(View.INVISIBLE, start(PersonalBaoLiaoActivity.class, open).findViewById(R.id.btn).getVisibility());
    }

    @Test
    public void myFansReloadsOnceWhileAFetchRunsAndAResumeReloadEmptiesTheListAtOnce() throws Exception {
        String idol = login("fcIdol");
        // Each fan follows as itself, because uid is reassigned to the new user before its follow.
        for (int i = 0; i < 10; i++) {
            uid = "" + Ui.user("fcFan" + i);
            api(RequestPath.addUserAttention, "toUid", idol);
        }
        login("fcIdol");
        ActivityController<MyFansActivity> c;
        // With the server's monitor held, both the screen's first load and a pull refresh start
        // before either can answer; afterwards there must be ten rows, not twenty.
        synchronized (TestServer.server()) {
            c = Robolectric.buildActivity(MyFansActivity.class).setup();
            Ui.pull(c.get().getWindow().getDecorView());
        }
        settle();
        RecyclerView list = list(c.get());
        assertEquals(10, list.getAdapter().getItemCount());
        // A pause and resume reloads the list while it is being scrolled, and the count must stay
        // at ten.
        resumeAndScroll(c, list);
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void myFollowLoadsOncePerPageWhileAFetchRunsAndAFailedRefreshStopsTheSpinner() throws Exception {
        login("fwMe");
        for (int i = 0; i < 10; i++) api(RequestPath.addUserAttention, "toUid", "" + Ui.user("fwStar" + i));
        ActivityController<MyfollowActivity> c;
        synchronized (TestServer.server()) {
            c = Robolectric.buildActivity(MyfollowActivity.class).setup();
            // A load-more nudge and a pull refresh are both started while the first page is still
            // unanswered.
            nudge(list(c.get()));
            Ui.pull(c.get().getWindow().getDecorView());
        }
        settle();
        RecyclerView list = list(c.get());
        assertEquals(10, list.getAdapter().getItemCount());
        resumeAndScroll(c, list);
        assertEquals(10, list.getAdapter().getItemCount());
        // With the network down, a pull must still end its spinner and show the busy toast.
        TestServer.offline(true);
        try {
            Ui.pull(c.get().getWindow().getDecorView());
            until(() -> !spinning(c.get()));
        } finally {
            TestServer.offline(false);
        }
        assertEquals("网络繁忙！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myLookedLoadsOnePageAtATimeAndAnEmptyRefreshStopsTheSpinner() throws Exception {
        login("lkAuthor");
        // Forty-one viewed reveals fill two pages of twenty and leave one more row.
        String[] nids = new String[41];
        for (int i = 0; i < nids.length; i++) nids[i] = post("浏览" + i);
        login("lkReader");
        for (String nid : nids) api(RequestPath.getNewsInfo, "nid", nid);
        MyLookedActivity a = start(MyLookedActivity.class, null);
        RecyclerView list = list(a);
        count(list, 20);
        // Two nudges at the end while the second page is unanswered must fetch it only once: forty
        // rows, not sixty.
        synchronized (TestServer.server()) {
            nudge(list);
            nudge(list);
        }
        settle();
        assertEquals(40, list.getAdapter().getItemCount());
        // Short, so its rows overflow it.
        Ui.layout(list, 300);
        // A pull refresh with a scroll on its way must reset the list to the first page of twenty.
        synchronized (TestServer.server()) {
            Ui.pull(a.getWindow().getDecorView());
            list.scrollBy(0, 300);
        }
        settle();
        assertEquals(20, list.getAdapter().getItemCount());
        a.findViewById(R.id.tv_clear).performClick();
        confirm();
        count(list, 0);
        // A pull on the empty list must still stop the spinner.
        Ui.pull(a.getWindow().getDecorView());
        until(() -> !spinning(a));
    }

    @Test
    public void mySaveLoadsOnceWhileALoadRunsKeepsTheLongPressToTheSheetAndAnEmptyRefreshStopsTheSpinner() throws Exception {
        login("scAuthor");
        String one = post("藏一"), two = post("藏二");
        login("scReader");
        api(RequestPath.addNewsCollect, "nid", one);
        api(RequestPath.addNewsCollect, "nid", two);
        MySaveActivity a;
        // The start and the pull both begin before either answers, yet only the two collections
        // appear.
        synchronized (TestServer.server()) {
            a = start(MySaveActivity.class, null);
            Ui.pull(a.getWindow().getDecorView());
        }
        settle();
        assertEquals(2, list(a).getAdapter().getItemCount());
        View row = rows(list(a)).get(0).findViewById(R.id.itemLayout);
        long t = SystemClock.uptimeMillis();
        // A long press made by hand: down, one second of looper time, then up. The sheet must be
        // showing, and the up must not count as a click that opens a screen.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Collections are cleared only on the server, so the pull below gets an empty answer and
        // must still stop its spinner.
        api(RequestPath.deleteAllUserCollectNews);
        Ui.pull(a.getWindow().getDecorView());
        until(() -> !spinning(a));
    }

    @Test
    public void changeMessageCropsACameraPhotoTakenAfterACameraStartFailed() throws Exception {
        login("cmCamera");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers Media under the MediaStore authority before the screen starts.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ChangeMessageActivity a = start(ChangeMessageActivity.class, null);
        // From here on, starting an activity that nothing resolves fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the app-details settings screen resolves, so the first photo attempt cannot reach a
        // camera, and the screen opens settings instead.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", a.getPackageName(), null)), app("settings"));
        takePhoto(a);
        ShadowActivity sa = shadowOf(a);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, sa.getNextStartedActivityForResult().intent.getAction());
        // With a camera resolvable, the second attempt starts IMAGE_CAPTURE, and its OK result
        // leads straight to the crop screen.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("camera"));
        takePhoto(a);
        Intent camera = sa.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        sa.receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(UCropActivity.class.getName(), sa.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        // A null intent is replaced by a plain explicit one; setup brings the activity through to
        // resumed and visible.
        return Robolectric.buildActivity(c, i != null ? i : new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    private static Intent opened(Activity a, Class<?> c) {
        // Takes the next started activity from the shadow, consuming it, and fails unless it
        // targets class c.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    private static void jpeg(File f, int w) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank ARGB image, w by 200 pixels, written as JPEG at quality 90.
            Bitmap.createBitmap(w, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private String login(String name) throws Exception {
        // Sets uid as a side effect, so every later api call acts as this user.
        return uid = "" + TestServer.login(name);
    }

    private String post(String title) throws Exception {
        // Publishes as the current uid and returns the new reveal's id from data.id.
        return api(RequestPath.addNews, "title", title, "charges", "1", "type", "1",
                "contents", "[{\"type\":\"1\",\"content\":\"正文\"}]").getJSONObject("data").getString("id");
    }

    private int follows() throws Exception {
        return api(RequestPath.getUserAttentions).getJSONArray("data").length();
    }

    /**
     * Sends uid, page 1 and pageSize 50, then the pairs in kv, which override those defaults when
     * a key repeats; kv must hold key and value pairs. Example: api(getNewsComments, "nid", "5")
     * posts uid, page, pageSize and nid=5, and the reply text is parsed as one JSON object.
     */
    private JSONObject api(String url, String... kv) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("page", "1");
        map.put("pageSize", "50");
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return new JSONObject(CommantUtil.uploadSubmit(url, map, new ArrayList<>()));
    }

    private static void until(Callable<Boolean> done) throws Exception {
        // Runs up to 200 rounds of idling the main looper and sleeping 25 ms, about five seconds
        // in all, then makes one last check that fails the test.
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    private static void count(RecyclerView list, int n) throws Exception {
        until(() -> list.getAdapter().getItemCount() == n);
    }

    private static RecyclerView list(Object o) {
        return (RecyclerView) (o instanceof Activity ? ((Activity) o).findViewById(R.id.id_recyclerview) : ((View) o).findViewById(R.id.id_recyclerview));
    }

    private static String text(Object v, int id) {
        return "" + ((TextView) (v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id))).getText();
    }

    private static ArrayList<View> rows(RecyclerView list) {
        // Lays the list out at 480 by 4000 so its rows are bound to views before they are read;
        // only attached children are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        ArrayList<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static String texts(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (View row : rows(list)) collect(row, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Walks the views depth-first, and each shown TextView adds its text and a bar, so the
        // rows can be searched as one string.
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    private static boolean spinning(Activity a) {
        return ((SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout)).isRefreshing();
    }

    /** Waits until the app's pool has run the fetches queued so far, then hands their replies to the screen. */
    private static void settle() throws Exception {
        // The pause lets queued fetches start, because getActiveCount counts only running tasks,
        // not waiting ones; once none is running, the looper delivers their replies.
        Thread.sleep(100);
        until(() -> ((ThreadPoolExecutor) MyApplication.getInstance().getCachedThreadPool()).getActiveCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    /** A drag up at the end of the list, stopped there: the list comes to rest with its last row shown. */
    private static void nudge(RecyclerView list) {
        // The rows are laid out first, so the drag acts on a list that knows where it ends.
        rows(list);
        Ui.drag(list, -100);
        list.stopScroll();
    }

    /** Comes back to the screen and scrolls its rows while the reload is still on its way. */
    private static void resumeAndScroll(ActivityController<?> c, RecyclerView list) throws Exception {
        // Short, so its rows overflow it.
        Ui.layout(list, 300);
        synchronized (TestServer.server()) {
            c.pause().resume();
            list.scrollBy(0, 300);
        }
        settle();
    }

    private static void takePhoto(ChangeMessageActivity a) {
        a.findViewById(R.id.headLayout).performClick();
        a.menuWindow.getContentView().findViewById(R.id.btn_take_photo).performClick();
    }

    /** The media store, which a camera start with a file Uri asks for the content Uri it hands the camera. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Every call gets the same content Uri back under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the remaining methods return null or
            // zero.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A minimal ResolveInfo with package app.name and activity app.name.Main, enough for the
     * package manager to report the intent as resolvable.
     */
    private static ResolveInfo app(String name) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "app." + name;
        ri.activityInfo.name = "app." + name + ".Main";
        return ri;
    }
}
