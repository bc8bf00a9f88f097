/*
 * Tests the follow button in GuanZhuAdapter's rows, shown in a RecyclerView on a bare Activity,
 * against the test server. Three users sign in. The last one, me, is the one kept in loginMsg,
 * since each TestServer.login overwrites the one before. Before the list is built, me follows bob
 * directly on the server. As a result, bob's row is already followed and alice's row is not, even
 * though the beans carry no follow state. After each tap, the test waits for the adapter's toast,
 * asks the server for me's follow list, and checks the row's two icons.
 */
package com.garlelor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvarex.bly.R;
import com.garlelor.TestServer;
import com.garlelor.model.BaoLiaoMemberBean;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.RequestPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuanZhuAdapterTest {
    private RecyclerView list;
    /**
     * me holds the signed-in uid as a string. It must be set before call or followed runs, because
     * both send it as uid.
     */
    private String me;

    @Test
    public void followsUnfollowsAndRefusesAFollowedMember() throws Exception {
        TestServer.start();
        String alice = "" + TestServer.login("alice");
        String bob = "" + TestServer.login("bob");
        me = "" + TestServer.login("me");
        call(RequestPath.addUserAttention, bob);
        ArrayList<BaoLiaoMemberBean> members = new ArrayList<>();
        for (String uid : new String[]{alice, bob}) {
            BaoLiaoMemberBean m = new BaoLiaoMemberBean();
            m.setUid(Integer.parseInt(uid));
            m.setNickName(uid.equals(alice) ? "alice" : "bob");
            members.add(m);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new GuanZhuAdapter(activity, members));
        activity.setContentView(list);
        // Idling lets the RecyclerView lay out its rows. Until then,
        // findViewHolderForAdapterPosition returns null.
        ShadowLooper.idleMainLooper();

        tap(0, "关注成功");
        assertTrue(followed().contains(alice));
        assertRow(0, true);
        tap(0, "取消关注成功");
        assertFalse(followed().contains(alice));
        assertRow(0, false);
        // The server refuses to follow bob a second time. bob stays in the list.
        tap(1, "已经关注过了");
        assertTrue(followed().contains(bob));
    }

    private void tap(int row, String toast) throws InterruptedException {
        // The toast is cleared first, so a toast left over from the last tap cannot satisfy this
        // wait.
        ShadowToast.reset();
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btn).performClick();
        // Polls up to 100 times at 50 ms, about 5 seconds in all. Each pass drains the main looper
        // so that a toast posted from background work gets shown.
        for (int i = 0; i < 100 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private void assertRow(int row, boolean followed) {
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        // Followed shows tg_img and hides tg_gz, and not followed is the reverse.
        assertEquals(followed ? View.VISIBLE : View.GONE, item.findViewById(R.id.tg_img).getVisibility());
        assertEquals(followed ? View.GONE : View.VISIBLE, item.findViewById(R.id.tg_gz).getVisibility());
    }

    /**
     * The same parameters serve both the follow call and the list call. followed passes an empty
     * toUid.
     */
    private String call(String url, String toUid) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("uid", me);
        map.put("toUid", toUid);
        map.put("page", "1");
        map.put("pageSize", "50");
        return CommantUtil.uploadSubmit(url, map, new ArrayList<>());
    }

    private List<String> followed() throws Exception {
        JSONArray data = new JSONObject(call(RequestPath.getUserAttentions, "")).getJSONArray("data");
        List<String> uids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            // The uid is read as a string so that contains can compare it with the string uids
            // from login.
            uids.add(data.getJSONObject(i).getString("uid"));
        }
        return uids;
    }
}
