package com.garlelor.baoliaoyuan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvarex.bly.R;
import com.garlelor.TestServer;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.RequestPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TipOffActivityTest {
    TipOffActivity activity;

    @Test
    public void sendsTheTickedReasonsAndRefusesAnIncompleteReport() throws Exception {
        ApiServer server = TestServer.start();
        int author = TestServer.login("reported");
        Map<String, String> m = new HashMap<>();
        m.put("uid", "" + author);
        m.put("title", "被举报");
        m.put("contents", "[]");
        int nid = new JSONObject(CommantUtil.uploadSubmit(RequestPath.addNews, m, new ArrayList<>())).getJSONObject("data").getInt("id");
        int me = TestServer.login("reporter");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TipOffActivity.class);
        intent.putExtra("nid", nid + "");
        intent.putExtra("toUid", author + "");
        activity = Robolectric.buildActivity(TipOffActivity.class, intent).setup().get();
        int reports = server.reports.size();

        submit("请选择至少一项举报理由");
        tick(R.id.checkBox1);
        tick(R.id.checkBox3);
        submit("请详细说明举报理由");
        ((TextView) activity.findViewById(R.id.ed_reason)).setText("  ");
        submit("请详细说明举报理由");
        assertEquals(reports, server.reports.size());

        ((TextView) activity.findViewById(R.id.ed_reason)).setText("造谣");
        submit("举报成功，非常感谢！");
        Map<String, String> sent = server.reports.get(server.reports.size() - 1);
        assertEquals("1,3", sent.get("reportType"));
        assertEquals("造谣", sent.get("reportReason"));
        assertEquals(nid + "", sent.get("nid"));
        assertEquals(author + "", sent.get("toUid"));
        assertEquals(me + "", sent.get("uid"));
    }

    void tick(int id) {
        ((CheckBox) activity.findViewById(id)).setChecked(true);
    }

    void submit(String toast) throws Exception {
        ShadowToast.reset();
        activity.findViewById(R.id.button).performClick();
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
