/*
 * Runs the reveal flow from sign-in to a reply, through CommantUtil.uploadSubmit against the
 * server TestServer starts, and checks each reply field that the parsing code reads. It signs in,
 * uploads an image and reads its bytes back from the returned URL, then publishes a reveal whose
 * contents name that URL. It then reads the reveal back from the feed and the detail call, posts a
 * comment and posts a reply to that comment. Each step needs an earlier reply: the uid from login,
 * the nid from the feed, and the first comment's id as the reply's parentId. Every API call goes
 * through post, which checks the reply before handing it back.
 */
package com.garlelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garlelor.baoliaoyuan.MyApplication;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.RequestPath;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The calls the screens make, in the order a user makes them, answered as their parsing code reads them. */
@RunWith(RobolectricTestRunner.class)
public class ApiFlowTest {

    /**
     * kv is read as alternating keys and values: ("uid", "7", "pageSize", "50") becomes {uid=7,
     * pageSize=50}. An odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static JSONObject post(String url, List<?> files, String... kv) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        JSONObject o = new JSONObject(CommantUtil.uploadSubmit(url, map, files));
        assertEquals("true", o.getString("success"));
        // Only checks that a code field is present, because getString throws when it is missing.
        // The value is ignored.
        o.getString("code");
        return o;
    }

    @Test
    public void publishedRevealComesBackInFeedDetailAndComments() throws Exception {
        // TestServer.login also stores the user in loginMsg, and the two asserts check that
        // MyApplication reports that same user.
        String uid = TestServer.login("阿明") + "";
        assertEquals(uid, MyApplication.getInstance().getUserId_2());
        assertEquals("阿明", MyApplication.getInstance().getNickName());

        File img = File.createTempFile("pic", ".jpg");
        // The bytes include 0xff, a CR LF pair and two dashes. The round trip checks that none of
        // them is changed by the multipart upload or by the download.
        byte[] bytes = {1, 2, 3, (byte) 0xff, 13, 10, 45, 45};
        Files.write(img.toPath(), bytes);
        String url = post(RequestPath.uploadImages, Collections.singletonList(img.getPath()), "uid", uid)
                .getJSONArray("data").getString(0);
        try (InputStream in = new URL(url).openStream()) {
            // A single read of up to 16 bytes, trimmed to n by copyOf. A longer body or a split
            // read fails the compare, and a read that returns -1 makes copyOf throw.
            byte[] got = new byte[16];
            int n = in.read(got);
            assertArrayEquals(bytes, java.util.Arrays.copyOf(got, n));
        }

        // Type "1" holds text and type "2" holds the uploaded image URL. The detail and feed
        // checks read them back at index 0 and index 1.
        JSONArray contents = new JSONArray().put(new JSONObject().put("type", "1").put("content", "路口积水, 请绕行"))
                .put(new JSONObject().put("type", "2").put("content", url));
        // The feed is fetched once before publishing. The second fetch, with the same lastNid 0,
        // is then expected to count exactly one new reveal.
        post(RequestPath.getIndexReveals, new ArrayList<>(), "uid", uid, "lastNid", "0", "pageSize", "50");
        // charges "1" with price "0.0" publishes a free reveal, which is why the feed later
        // expects price plus sumMoney to be 0.
        post(RequestPath.addNews, new ArrayList<String>(), "uid", uid, "title", "东门路口积水严重", "charges", "1",
                "price", "0.0", "type", "11", "contents", contents.toString());

        JSONObject data = post(RequestPath.getIndexReveals, new ArrayList<>(), "uid", uid, "lastNid", "0", "pageSize", "50")
                .getJSONObject("data");
        assertEquals(1, data.getInt("newRevealCount"));
        JSONObject feed = data.getJSONArray("indexReveals").getJSONObject(0);
        int nid = feed.getInt("id");
        assertEquals("东门路口积水严重", feed.getString("title"));
        assertEquals("阿明", feed.getString("nickName"));
        assertEquals(Integer.parseInt(uid), feed.getInt("uid"));
        assertEquals("11", feed.getString("type"));
        // Delta 0, so the sum must be exactly 0.0.
        assertEquals(0.0, feed.getDouble("price") + feed.getDouble("sumMoney"), 0);
        // These getters only check that the field exists with a readable type. The values are not
        // compared.
        feed.getString("headImg");
        feed.getLong("uploadTime");
        // All five counters are summed and must be 0 for a reveal that no one has touched yet.
        assertEquals(0, feed.getInt("assistCount") + feed.getInt("commentCount") + feed.getInt("browseCount")
                + feed.getInt("payNum") + feed.getInt("share"));
        assertEquals(url, feed.getJSONArray("contents").getJSONObject(1).getString("content"));

        JSONObject info = post(RequestPath.getNewsInfo, new ArrayList<>(), "uid", uid, "nid", nid + "", "pageSize", "0")
                .getJSONObject("data");
        assertFalse(info.getBoolean("isAssist") || info.getBoolean("isPay") || info.getBoolean("isCollect")
                || info.getBoolean("isAttention"));
        assertEquals("0", info.getString("assistCount"));
        // Listing the reveal in the feed is expected not to count as a browse. This single
        // getNewsInfo call is expected to make browseCount 1.
        assertEquals(1, info.getInt("browseCount"));
        assertEquals("路口积水, 请绕行", info.getJSONArray("contents").getJSONObject(0).getString("content"));

        // parentId "0" posts a top-level comment. getJSONArray only checks that data comes back as
        // an array.
        post(RequestPath.addNewsComment, new ArrayList<>(), "parentId", "0", "toUid", uid, "nid", nid + "", "uid", uid,
                "content", "已经退水了").getJSONArray("data");
        JSONObject first = post(RequestPath.getNewsComments, new ArrayList<>(), "nid", nid + "", "pageSize", "20",
                "lastCommentId", "0").getJSONArray("data").getJSONObject(0);
        // The reply's parentId is the id that the comment list returned for the first comment.
        post(RequestPath.addNewsComment, new ArrayList<>(), "parentId", first.getInt("id") + "", "toUid", uid,
                "nid", nid + "", "uid", uid, "content", "谢谢");
        JSONObject o = post(RequestPath.getNewsComments, new ArrayList<>(), "nid", nid + "", "pageSize", "20", "lastCommentId", "0");
        o.getString("message");
        JSONArray list = o.getJSONArray("data");
        // Newest comes first, so after two posts the reply sits at index 0.
        assertEquals(2, list.length());
        JSONObject reply = list.getJSONObject(0);
        assertEquals("谢谢", reply.getString("content"));
        assertEquals("阿明", reply.getString("nickName"));
        assertEquals(nid, reply.getInt("nid"));
        // uid + sex must equal uid, so sex is expected to be 0. With uid 5, for example, 5 + 0 =
        // 5.
        assertEquals(Integer.parseInt(uid), reply.getInt("uid") + reply.getInt("sex"));
        reply.getString("headImg");
        reply.getLong("commentsTime");
        reply.getInt("toUid");
        // The reply carries its parent inline, so the parent's text can be read without a second
        // call.
        assertEquals("已经退水了", reply.getJSONObject("parentComment").getString("content"));
        assertEquals(first.getInt("id"), reply.getInt("parentId"));
    }
}
