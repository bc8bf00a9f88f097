/*
 * Tests LoginActivity against the TestServer server: a nickname logs in and stores the user, and
 * an empty nickname is refused.
 */
package com.garlelor.login;

import android.widget.EditText;

import com.elvarex.bly.R;
import com.garlelor.TestServer;
import com.garlelor.Ui;
import com.garlelor.baoliaoyuan.MainActivity;
import com.garlelor.baoliaoyuan.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginWritesLoginMsgAndOpensMain() throws Exception {
        TestServer.start();
        final LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) a.findViewById(R.id.et_nickname)).setText("登录者");
        a.findViewById(R.id.btn_login).performClick();
        // Login answers asynchronously, so the test polls until the activity finishes.
        Ui.until(a::isFinishing);
        MyApplication app = MyApplication.getInstance();
        // The stored user id names the server's new user, whose nickname, push name and sex must
        // match what MyApplication now returns.
        ApiServer.User u = TestServer.server().user(Integer.parseInt(app.getUserId_2()));
        assertEquals("登录者", u.nickName);
        assertEquals("登录者", app.getNickName());
        assertEquals(u.pushName, app.getPushName());
        assertEquals("" + u.sex, app.getSex());
        assertEquals(MainActivity.class, Ui.started(a));
    }

    @Test
    public void anEmptyNicknameIsRefused() {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Nothing is started and no user id is stored.
        assertNull(Ui.next(a));
        assertEquals("", MyApplication.getInstance().getUserId_2());
    }
}
