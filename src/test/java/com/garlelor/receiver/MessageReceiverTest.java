/*
 * Robolectric tests of the push receiver: most send a broadcast with the receiver's action and a
 * JSON payload whose pushType picks the handling, then idle the main looper and check the result.
 * Pass-through messages update the push count and badges on the home screen, or the danmaku and
 * comments of the open detail screen. Clicked notifications start the page for their type, and a
 * shown notification is written to the local database. Tests that need server data log in and
 * publish through the test server first.
 */
package com.garlelor.receiver;

import static com.tencent.android.tpush.XGPushBaseReceiver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvarex.bly.R;
import com.garlelor.TestServer;
import com.garlelor.baoliaoyuan.DetailActivity;
import com.garlelor.baoliaoyuan.MainActivity;
import com.garlelor.baoliaoyuan.MyApplication;
import com.garlelor.personalcenter.MessageCenterActivity;
import com.garlelor.personalcenter.MyFansActivity;
import com.garlelor.personalcenter.SystemNotifyFragment;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.RequestPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import me.bly.greendao.BaoLiaoInfo;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {
    /**
     * Robolectric's application for the current test; broadcasts go through it to the receiver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // As the push service does: a broadcast to the manifest's receiver, custom content as JSON
    private void push(Intent broadcast, JSONObject content) {
        app.sendBroadcast(broadcast.putExtra(EXTRA_CUSTOM_CONTENT, content.toString()));
        // Idling runs the receiver and anything it posts to the main thread before the test
        // checks.
        ShadowLooper.idleMainLooper();
    }

    private static JSONObject type(String pushType) throws Exception {
        // Only pushType is set; callers add more keys to the returned object where they need them.
        return new JSONObject().put("pushType", pushType);
    }

    @Test
    public void passThroughMessagesMarkTheHomeScreen() throws Exception {
        TestServer.login("fan");
        // The home screen is built first so its static badge views exist when the pushes arrive.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // A new fan bumps the app's push count to 1 and shows it on msgCount, leaving pushDian
        // hidden.
        push(new Intent(ACTION_TEXT_MESSAGE), type("push_new_fans"));
        assertEquals(1, MyApplication.getInstance().getPushCount());
        assertEquals(View.VISIBLE, MainActivity.msgCount.getVisibility());
        assertEquals("1", MainActivity.msgCount.getText().toString());
        assertEquals(View.GONE, MainActivity.pushDian.getVisibility());
        // A new reveal from a followed user shows pushDian; the next type shows freshDian.
        push(new Intent(ACTION_TEXT_MESSAGE), type("push_attention_new_news"));
        assertEquals(View.VISIBLE, MainActivity.pushDian.getVisibility());
        push(new Intent(ACTION_TEXT_MESSAGE), type("push_news_new_news_of_nouse_user"));
        assertEquals(View.VISIBLE, MainActivity.freshDian.getVisibility());
    }

    @Test
    public void newCommentOnTheOpenRevealShowsAsDanmakuAndReloadsComments() throws Exception {
        int author = TestServer.login("writer");
        Map<String, String> m = new HashMap<>();
        m.put("uid", "" + author);
        m.put("title", "标题");
        m.put("charges", "1");
        m.put("price", "0");
        m.put("type", "1");
        m.put("contents", "[{\"type\":\"1\",\"content\":\"正文\"}]");
        // Publishes through the upload call with no files and takes the new reveal's id from the
        // response's data.
        int nid = new JSONObject(CommantUtil.uploadSubmit(RequestPath.addNews, m, new ArrayList<>())).getJSONObject("data").getInt("id");
        BaoLiaoInfo bean = new BaoLiaoInfo(null, nid, "", "writer", "标题", 0.0, "1", 0L, "1", author, 0, 0, 0, 0, 0.0, 0, 0, "正文", "", "", "");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent(app, DetailActivity.class).putExtra("bean", bean)).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.lv_data);
        // The detail screen opens on that reveal, and its list first settles at one item.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Switches to the commenter and reuses the map, so the comment request also carries the
        // reveal's earlier fields.
        int other = TestServer.login("commenter");
        m.put("uid", "" + other);
        m.put("nid", "" + nid);
        m.put("parentId", "0");
        m.put("toUid", "" + author);
        m.put("content", "新评论");
        CommantUtil.uploadSubmit(RequestPath.addNewsComment, m, new ArrayList<>());
        String detailJson = new JSONObject().put("uid", other).put("nickName", "commenter").put("headImg", "").put("content", "新评论").toString();
        // The push names the reveal being viewed; its detail is a JSON string nested inside the
        // custom content.
        push(new Intent(ACTION_TEXT_MESSAGE), type("push_news_nowview_new_comment").put("detail", detailJson));
        ViewGroup danmakus = (ViewGroup) detail.findViewById(R.id.danmakuView);
        // The newest danmaku is the last child, its text the nickname, a full-width colon, then
        // the content.
        assertEquals("commenter：新评论", ((TextView) danmakus.getChildAt(danmakus.getChildCount() - 1)).getText().toString());
        // The receiver also reloads the comments, so the list grows to two.
        await(() -> list.getAdapter().getCount() == 2);
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 200 times, 25 ms apart, about five seconds, idling the main looper each time
        // so posted results land; the final call fails the test on timeout.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    @Test
    public void clickedNotificationsOpenTheirPages() throws Exception {
        push(new Intent(ACTION_NOTIFICATION_CLICKED), type("push_new_fans"));
        // getNextStartedActivity takes intents off Robolectric's queue, so each assert reads the
        // activity started by the push just before it.
        assertEquals(MyFansActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        push(new Intent(ACTION_NOTIFICATION_CLICKED), type("push_news_new_assist"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), opened.getComponent().getClassName());
        // Starting the centre with the pushed intent must put the system list in the container.
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, opened).setup().get();
        assertTrue(center.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SystemNotifyFragment);
        // a cleared notification (action type 2) opens nothing
        push(new Intent(ACTION_NOTIFICATION_CLICKED).putExtra(EXTRA_ACTION_TYPE, 2L), type("push_new_fans"));
        // Nothing is queued, since the earlier asserts took every started intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shownNotificationIsStored() {
        // Sent directly, without custom content: the notification's fields are its own extras.
        app.sendBroadcast(new Intent(ACTION_NOTIFICATION_SHOWED).putExtra(EXTRA_MSG_ID, 7L).putExtra(EXTRA_TITLE, "新增粉丝")
                .putExtra(EXTRA_CONTENT, "有人关注了你").putExtra(EXTRA_ACTION_TYPE, 1).putExtra(EXTRA_ACTIVITY, "MainActivity"));
        ShadowLooper.idleMainLooper();
        // Joining the columns with '|' lets one regex check every stored field.
        Cursor c = NotificationService.getInstance(app).getReadableDatabase().rawQuery("SELECT msg_id || '|' || title || '|' || content"
                + " || '|' || notificationActionType || '|' || activity || '|' || update_time FROM notification", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The update time must be stored as yyyy-MM-dd HH:mm:ss.
        assertTrue(c.getString(0).matches("7\\|新增粉丝\\|有人关注了你\\|1\\|MainActivity\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        c.close();
    }
}
