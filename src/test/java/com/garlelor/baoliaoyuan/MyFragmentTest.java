package com.garlelor.baoliaoyuan;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elvarex.bly.R;
import com.garlelor.TestServer;
import com.garlelor.Ui;
import com.garlelor.base.TopViewActivity;
import com.garlelor.personalcenter.ChangeMessageActivity;
import com.garlelor.personalcenter.MessageCenterActivity;
import com.garlelor.personalcenter.MyBaoLiaoActivity;
import com.garlelor.personalcenter.MyFansActivity;
import com.garlelor.personalcenter.MyLookedActivity;
import com.garlelor.personalcenter.MySaveActivity;
import com.garlelor.personalcenter.MyfollowActivity;
import com.garlelor.personalcenter.SettingsAcivity;
import com.garlelor.utils.RequestPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import cn.callarel.nightmodel.utils.PersistenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MyFragmentTest {

    @Test
    public void showsTheProfileAndMoneyFromTheStandInAndARedDotForANewFan() throws Exception {
        ApiServer s = TestServer.server();
        int me = TestServer.login("我的页"), fan = Ui.user("粉丝甲");
        int nid = Ui.publish(me, "付费的", "2", "1", "[]");
        s.user(me).profile = "我的简介";
        Map<String, String> map = new HashMap<>();
        map.put("uid", "" + fan);
        map.put("nid", "" + nid);
        map.put("totalFee", "150");
        s.markPaid(Integer.parseInt(Ui.call(RequestPath.buildWeixinOrder, map).getJSONObject("data").getString("prepay_id").substring(2)));
        map.put("toUid", "" + me);
        Ui.call(RequestPath.addUserAttention, map);
        View my = my(Robolectric.setupActivity(MainActivity.class));
        Ui.until(() -> text(my, R.id.nameTV).equals("我的页") && my.findViewById(R.id.fansDian).getVisibility() == View.VISIBLE);
        assertEquals("我的简介", text(my, R.id.desTV));
        assertEquals("1.50元", text(my, R.id.moneyTV));
        assertEquals(View.GONE, my.findViewById(R.id.pushDian).getVisibility());
    }

    @Test
    public void theNightSwitchStoresNightModeAndTheRowsShowTheirNightOverlays() throws Exception {
        int uid = TestServer.login("夜猫子");
        Ui.publish(uid, "夜里", "1", "1", "[]");
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        my(a).findViewById(R.id.sb_tint_color_1).performClick();
        assertTrue(PersistenceUtils.isNightModel(a));
        Intent top = shadowOf(a).getNextStartedActivity();
        assertEquals(TopViewActivity.class.getName(), top.getComponent().getClassName());
        TopViewActivity fading = Robolectric.buildActivity(TopViewActivity.class, top).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(fading.isFinishing());
        MainActivity night = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, my(night).findViewById(R.id.cover).getVisibility());
        Ui.until(() -> MainActivityTest.list(night).getChildCount() > 0);
        assertEquals(View.VISIBLE, MainActivityTest.list(night).getChildAt(0).findViewById(R.id.mengHead).getVisibility());
    }

    @Test
    public void itsRowsOpenTheirScreens() {
        TestServer.start();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        int[] rows = {R.id.mybaoliao, R.id.mySee, R.id.myLook, R.id.myFans, R.id.mySave, R.id.settings, R.id.headLayout, R.id.myinifo};
        Class<?>[] screens = {MyBaoLiaoActivity.class, MyLookedActivity.class, MyfollowActivity.class, MyFansActivity.class,
                MySaveActivity.class, SettingsAcivity.class, ChangeMessageActivity.class, MessageCenterActivity.class};
        for (int i = 0; i < rows.length; i++) {
            my(a).findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static View my(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) return f.getView();
        }
        throw new AssertionError("no my page");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
