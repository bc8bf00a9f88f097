/*
 * Robolectric test that the manifest declares the callback activity under the exact class name
 * WeChat opens, and that the activity finishes itself during its first create, start and resume.
 */
package com.elvarex.bly.wxapi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void wechatCallbackStartsAndFinishes() {
        // WeChat calls the app's <package>.wxapi.WXEntryActivity by name
        Intent intent = new Intent().setClassName("com.elvarex.bly", "com.elvarex.bly.wxapi.WXEntryActivity");
        // resolveActivity returns null when no declared activity matches the explicit class name.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        // setup() drives the activity through create, start, postCreate, resume and visible;
        // isFinishing() is true only if finish() was called during those steps.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }
}
