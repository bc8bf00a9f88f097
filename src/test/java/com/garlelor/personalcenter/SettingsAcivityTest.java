/*
 * Robolectric tests of the settings screen: clearing the cache, signing out through the confirm
 * dialog, and the about and rating rows. Each builds a fresh activity, taps a view by id and
 * checks the cache files, the shared preferences, the next started activity or the latest dialog.
 */
package com.garlelor.personalcenter;

import android.app.Application;
import android.widget.TextView;

import com.elvarex.bly.R;
import com.garlelor.Ui;
import com.garlelor.baoliaoyuan.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAcivityTest {

    @Test
    public void clearingTheCacheEmptiesItAndUpdatesTheSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 3000-byte file in the cache dir makes the shown size end in KB.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "cached.jpg"))) {
            out.write(new byte[3000]);
        }
        SettingsAcivity a = Robolectric.setupActivity(SettingsAcivity.class);
        TextView size = (TextView) a.findViewById(R.id.tv_size);
        Ui.until(() -> size.getText().toString().endsWith("KB"));
        a.findViewById(R.id.rl_clear).performClick();
        // The label is polled until it reads 0B after the clear.
        Ui.until(() -> size.getText().toString().equals("0B"));
        // The cache directory may be deleted or left empty; either case passes.
        assertTrue(!app.getCacheDir().exists() || app.getCacheDir().list().length == 0);
    }

    @Test
    public void signingOutAfterTheConfirmClearsLoginMsgAndOpensWelcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds the loginMsg prefs with two keys; signing out must remove all of them.
        app.getSharedPreferences("loginMsg", 0).edit().putString("userid", "3").putString("nickName", "走了").commit();
        SettingsAcivity a = Robolectric.setupActivity(SettingsAcivity.class);
        a.findViewById(R.id.button3).performClick();
        // The sign-out button only opens a dialog; the prefs are cleared by its confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(app.getSharedPreferences("loginMsg", 0).getAll().isEmpty());
        assertEquals(WelcomeActivity.class, Ui.started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aboutOpensAboutUsAndRatingWithoutAStoreShowsItsDialog() throws Exception {
        SettingsAcivity a = Robolectric.setupActivity(SettingsAcivity.class);
        a.findViewById(R.id.about_us).performClick();
        assertEquals(AboutUsActivity.class, Ui.started(a));
        // With activity checks on, Robolectric throws when no activity resolves an intent, as on a
        // phone with no app store, so the rating row must show its dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.rl_score).performClick();
        assertEquals("您的手机还没有应用市场，请下载后再评分！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
