package com.garlelor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

import com.elvarex.bly.R;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.RequestPath;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Screen-test helpers: waiting for the app's background work, drags, started screens, data on the stand-in. */
public class Ui {

    /**
     * Polls every 20 ms for up to 15 s. The main looper is idled before each check, so callbacks
     * that background threads posted get to run. Throws AssertionError on timeout.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    /** Drags a finger dy pixels down across v (up when dy is negative). */
    public static void drag(View v, float dy) {
        // A downward drag starts 10 px below v's top and an upward one 10 px above its bottom, so
        // the finger starts inside v.
        float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Offsets run 0, dy/2, dy, dy, 50 ms apart, and the UP lands where the last MOVE did.
            // For example, dy 300 from y 10 gives 10, 160, 310, 310.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], x, y + dy * Math.min(i, 2) / 2, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** A pull to refresh on screen, as its SwipeRefreshLayout hands it to the listener the app set. */
    public static void pull(View screen) throws Exception {
        // Reads the support SwipeRefreshLayout's private listener and calls it directly, skipping
        // the gesture and the spinner. The screen needs R.id.swipeRefreshLayout with a listener
        // set, or onRefresh throws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    /** Lays list out 480 pixels wide and height tall. */
    public static void layout(View list, int height) {
        // EXACTLY on both axes makes the list take these sizes whatever its layout params say.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    public static Intent next(Activity a) {
        // Takes the next started intent off the queue, or returns null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    public static Class<?> started(Activity a) throws ClassNotFoundException {
        // Throws NullPointerException when no screen was started.
        return Class.forName(next(a).getComponent().getClassName());
    }

    /** Signs nickName in on the stand-in, leaving this device's loginMsg alone; returns the uid. */
    public static int user(String nickName) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("nickName", nickName);
        return call(RequestPath.userLogin, map).getJSONObject("data").getInt("id");
    }

    /** Publishes a reveal as uid: charges "1" free or "2" paid, the type, the contents' JSON; returns its id. */
    public static int publish(int uid, String title, String charges, String type, String contents) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("uid", "" + uid);
        map.put("title", title);
        map.put("charges", charges);
        map.put("price", "1");
        map.put("type", type);
        map.put("contents", contents);
        return call(RequestPath.addNews, map).getJSONObject("data").getInt("id");
    }

    public static JSONObject call(String url, Map<String, String> map) throws Exception {
        // Applies the proxy settings before the request, so the call reaches the server.
        TestServer.start();
        return new JSONObject(CommantUtil.uploadSubmit(url, map, new ArrayList<>()));
    }
}
