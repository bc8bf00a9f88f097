package com.garlelor.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvarex.bly.R;
import com.garlelor.TestServer;
import com.garlelor.baoliaoyuan.DetailActivity;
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

import me.bly.greendao.BaoLiaoInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
    private String uid;

    @Test
    public void changeMessageCropsUploadsAndSavesTheProfile() throws Exception {
        login("cmUser");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeMessageActivity.class)
                .putExtra("nickName", "cmUser").putExtra("headImgs", "").putExtra("profile", "").putExtra("mobile", "");
        ChangeMessageActivity a = Robolectric.buildActivity(ChangeMessageActivity.class, intent).setup().get();
        a.findViewById(R.id.headLayout).performClick();
        a.menuWindow.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity sa = shadowOf(a);
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        jpeg(img, 300, 200);
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        Intent crop = sa.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(img), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // UCropActivity's own run needs --add-opens java.base/java.io under JDK 17: give its reply, a 200x200 square
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        jpeg(new File(out.getPath()), 200, 200);
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        until(() -> a.gaiImage.startsWith(RequestPath.url + "/files/"));
        assertTrue(TestServer.server().files.containsKey(a.gaiImage.substring(RequestPath.url.length())));

        ((EditText) a.findViewById(R.id.nameET)).setText("cmUser2");
        ((EditText) a.findViewById(R.id.contentET)).setText("爱爆料");
        a.findViewById(R.id.submitTV).performClick();
        until(() -> "资料修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("cmUser2", a.getSharedPreferences("loginMsg", 0).getString("nickName", ""));
        assertEquals(a.gaiImage, a.getSharedPreferences("loginMsg", 0).getString("headImg", ""));
        JSONObject me = api(RequestPath.getUserInfo).getJSONObject("data");
        assertEquals("cmUser2", me.getString("nickName"));
        assertEquals("爱爆料", me.getString("profile"));
        assertEquals(a.gaiImage, me.getString("headImg"));
    }

    @Test
    public void messageCenterListsCommentsAndClearsSystemMessages() throws Exception {
        String author = login("mcAuthor"), nid = post("作者的料");
        login("mcFan");
        String other = post("粉丝的料");
        api(RequestPath.addNewsComment, "nid", nid, "parentId", "0", "content", "好料");
        api(RequestPath.addNewsAssist, "nid", nid);
        api(RequestPath.addUserAttention, "toUid", author);
        login("mcAuthor");
        api(RequestPath.addNewsComment, "nid", other, "parentId", "0", "content", "我来评论");
        String cid = api(RequestPath.getNewsComments, "nid", other, "lastCommentId", "0").getJSONArray("data").getJSONObject(0).getString("id");
        login("mcFan");
        api(RequestPath.addNewsComment, "nid", other, "parentId", cid, "toUid", author, "content", "回复作者");
        login("mcAuthor");

        MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        RecyclerView comments = (RecyclerView) a.orderFragment.getView().findViewById(R.id.id_recyclerview);
        until(() -> comments.getAdapter().getItemCount() == 2);
        String shown = texts(comments);
        assertTrue(shown, shown.contains("好料") && shown.contains("回复作者") && shown.contains("我来评论"));

        a.findViewById(R.id.tv_right).performClick();
        ShadowLooper.idleMainLooper();
        Fragment sys = a.getSupportFragmentManager().getFragments().get(1);
        RecyclerView system = (RecyclerView) sys.getView().findViewById(R.id.id_recyclerview);
        until(() -> system.getAdapter().getItemCount() >= 3);
        shown = texts(system);
        assertTrue(shown, shown.contains("赞了你的爆料") && shown.contains("关注了你") && shown.contains("mcFan"));
        a.findViewById(R.id.tv_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        until(() -> system.getAdapter().getItemCount() == 0);
        assertEquals(0, api(RequestPath.getUserSystemMessage, "searchUid", author).getJSONArray("data").length());

        rows(comments).get(0).findViewById(R.id.newsLayout).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(other, open.getStringExtra("nid"));
    }

    @Test
    public void myBaoLiaoShowsUnreadCommentsAndOpensRevealAndPublishing() throws Exception {
        login("mbAuthor");
        String nid = post("我的第一条料");
        login("mbReader");
        api(RequestPath.addNewsComment, "nid", nid, "parentId", "0", "content", "看过");
        login("mbAuthor");
        MyBaoLiaoActivity a = Robolectric.buildActivity(MyBaoLiaoActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.id_recyclerview);
        until(() -> list.getAdapter().getItemCount() == 1);
        View row = rows(list).get(0);
        assertEquals("我的第一条料", ((TextView) row.findViewById(R.id.titleTV)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.pushCount)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.newIcon).getVisibility());
        row.findViewById(R.id.itemLayout).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Integer.parseInt(nid), ((BaoLiaoInfo) open.getSerializableExtra("bean")).getNid());
        a.findViewById(R.id.addbao).performClick();
        assertEquals(UpNewsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myLookedListsOpenedRevealsNewestFirstAndClears() throws Exception {
        login("mlAuthor");
        String first = post("先看的料"), second = post("后看的料");
        login("mlReader");
        api(RequestPath.getNewsInfo, "nid", first);
        Thread.sleep(5);
        api(RequestPath.getNewsInfo, "nid", second);
        MyLookedActivity a = Robolectric.buildActivity(MyLookedActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.id_recyclerview);
        until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("后看的料", ((TextView) rows(list).get(0).findViewById(R.id.titleTV)).getText().toString());
        assertEquals("先看的料", ((TextView) rows(list).get(1).findViewById(R.id.titleTV)).getText().toString());
        a.findViewById(R.id.tv_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        until(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, api(RequestPath.getUserBrowseRecord).getJSONArray("data").length());
    }

    @Test
    public void mySaveRemovesACollectionAfterTheSheet() throws Exception {
        login("msAuthor");
        String one = post("收藏一"), two = post("收藏二");
        login("msReader");
        api(RequestPath.addNewsCollect, "nid", one);
        api(RequestPath.addNewsCollect, "nid", two);
        MySaveActivity a = Robolectric.buildActivity(MySaveActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.id_recyclerview);
        until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("收藏二", ((TextView) rows(list).get(0).findViewById(R.id.titleTV)).getText().toString());
        rows(list).get(0).findViewById(R.id.itemLayout).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) sheet.findViewById(R.id.lLayout_content);
        assertEquals("取消收藏", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("收藏一", ((TextView) rows(list).get(0).findViewById(R.id.titleTV)).getText().toString());
        JSONArray left = api(RequestPath.getUserCollectNews).getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals(one, left.getJSONObject(0).getString("id"));
    }

    @Test
    public void myFollowTogglesTheFollowAndOpensTheMember() throws Exception {
        String star = login("mfStar");
        login("mfMe");
        api(RequestPath.addUserAttention, "toUid", star);
        MyfollowActivity a = Robolectric.buildActivity(MyfollowActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.id_recyclerview);
        until(() -> list.getAdapter().getItemCount() == 1);
        rows(list).get(0).findViewById(R.id.btn).performClick();
        until(() -> api(RequestPath.getUserAttentions).getJSONArray("data").length() == 0);
        assertEquals(View.VISIBLE, rows(list).get(0).findViewById(R.id.tg_gz).getVisibility());
        rows(list).get(0).findViewById(R.id.btn).performClick();
        until(() -> api(RequestPath.getUserAttentions).getJSONArray("data").length() == 1);
        rows(list).get(0).findViewById(R.id.itemLayout).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonalBaoLiaoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Integer.parseInt(star), ((BaoLiaoMemberBean) open.getSerializableExtra("info")).getUid());
    }

    @Test
    public void myFansListsFollowersWithoutButtonAndOpensTheirPageAsFan() throws Exception {
        String idol = login("fnIdol");
        login("fnFan");
        api(RequestPath.addUserAttention, "toUid", idol);
        login("fnIdol");
        MyFansActivity a = Robolectric.buildActivity(MyFansActivity.class).setup().get();
        assertEquals("我的粉丝", ((TextView) a.findViewById(R.id.titleTV)).getText().toString());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.id_recyclerview);
        until(() -> list.getAdapter().getItemCount() == 1);
        View row = rows(list).get(0);
        assertEquals("fnFan", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btn).getVisibility());
        row.findViewById(R.id.itemLayout).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("fans", open.getStringExtra("kind"));
        PersonalBaoLiaoActivity p = Robolectric.buildActivity(PersonalBaoLiaoActivity.class, open).setup().get();
        assertEquals(View.INVISIBLE, p.findViewById(R.id.btn).getVisibility());
    }

    @Test
    public void personalBaoLiaoShowsTheMemberAndTogglesTheFollow() throws Exception {
        String member = login("pbMember");
        post("成员的料");
        login("pbViewer");
        api(RequestPath.addUserAttention, "toUid", member);
        BaoLiaoMemberBean info = new BaoLiaoMemberBean();
        info.setUid(Integer.parseInt(member));
        info.setNickName("pbMember");
        info.setProfile("简介");
        info.setHeadImg("");
        info.setGuan(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalBaoLiaoActivity.class).putExtra("info", info);
        PersonalBaoLiaoActivity a = Robolectric.buildActivity(PersonalBaoLiaoActivity.class, intent).setup().get();
        assertEquals("pbMember", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.id_recyclerview);
        until(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("成员的料"));
        a.findViewById(R.id.btn).performClick();
        until(() -> api(RequestPath.getUserAttentions).getJSONArray("data").length() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tg_gz).getVisibility());
        a.findViewById(R.id.btn).performClick();
        until(() -> api(RequestPath.getUserAttentions).getJSONArray("data").length() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tg_img).getVisibility());
    }

    private static void jpeg(File f, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private String login(String name) throws Exception {
        return uid = "" + TestServer.login(name);
    }

    private String post(String title) throws Exception {
        return api(RequestPath.addNews, "title", title, "charges", "1", "type", "1",
                "contents", "[{\"type\":\"1\",\"content\":\"正文\"}]").getJSONObject("data").getString("id");
    }

    private JSONObject api(String url, String... kv) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("page", "1");
        map.put("pageSize", "50");
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return new JSONObject(CommantUtil.uploadSubmit(url, map, new ArrayList<>()));
    }

    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    private static ArrayList<View> rows(RecyclerView list) {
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
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
