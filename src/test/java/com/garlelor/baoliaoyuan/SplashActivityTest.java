/*
 * Checks SplashActivity's guide pages: the row of dots mirrors the ViewPager, and the start button
 * on the last page routes by whether a user id is saved.
 */
package com.garlelor.baoliaoyuan;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.elvarex.bly.R;
import com.garlelor.Ui;
import com.garlelor.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void theDotsFollowThePagesAndATapOnADotTurnsToItsPage() {
        SplashActivity a = Robolectric.setupActivity(SplashActivity.class);
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        LinearLayout dots = (LinearLayout) a.findViewById(R.id.linearLayout);
        // One dot per page.
        assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
        assertCurrentDot(dots, 0);
        pager.setCurrentItem(2);
        assertCurrentDot(dots, 2);
        // A tap on a dot moves the pager to that page, and the dots follow.
        dots.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertCurrentDot(dots, 1);
    }

    @Test
    public void toLoginOpensLoginWithoutASavedUserAndMainWithOne() throws Exception {
        assertEquals(LoginActivity.class, toLoginFromTheLastPage());
        // A saved userid in the loginMsg preferences is what sends the start button to the main
        // screen instead of login.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginMsg", 0).edit().putString("userid", "7").commit();
        assertEquals(MainActivity.class, toLoginFromTheLastPage());
    }

    private static void assertCurrentDot(LinearLayout dots, int page) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // The current page's dot is disabled and every other dot is enabled.
            assertEquals(i != page, dots.getChildAt(i).isEnabled());
        }
    }

    private static Class<?> toLoginFromTheLastPage() throws Exception {
        SplashActivity a = Robolectric.setupActivity(SplashActivity.class);
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(3);
        // After turning to page 3 and pressing start, the splash must finish, and the class it
        // started is returned.
        a.findViewById(R.id.btn_start).performClick();
        assertTrue(a.isFinishing());
        return Ui.started(a);
    }
}
