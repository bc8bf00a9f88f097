package com.garlelor.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvarex.bly.R;
import com.garlelor.TestServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpNewsActivityTest {
    /** The device's media store: rows inserted per content uri. */
    public static class Media extends ContentProvider {
        final Map<Uri, List<ContentValues>> rows = new HashMap<>();

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        public Uri insert(Uri uri, ContentValues v) {
            if (!rows.containsKey(uri)) rows.put(uri, new ArrayList<ContentValues>());
            rows.get(uri).add(v);
            return uri;
        }

        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            List<ContentValues> list = rows.containsKey(uri) ? rows.get(uri) : new ArrayList<ContentValues>();
            String[] cols = projection != null || list.isEmpty() ? projection : list.get(0).keySet().toArray(new String[0]);
            if (cols == null) cols = new String[0];
            MatrixCursor c = new MatrixCursor(cols);
            for (ContentValues v : list) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) row[i] = v.get(cols[i]);
                c.addRow(row);
            }
            return c;
        }
    }

    private final List<ActivityController<?>> started = new ArrayList<>();
    private ApiServer server;
    private UpNewsActivity up;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login("publisher");
        Robolectric.setupContentProvider(Media.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        up = start(UpNewsActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpNewsActivity.class));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.destroy();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void click(Activity a, String text) {
        find(a.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /** Taps the add tile and picks the sheet's entry. */
    private void addTile(String entry) {
        RecyclerView rv = (RecyclerView) up.findViewById(R.id.rv_photo);
        rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.iv_user_img).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry).performClick();
        idle();
    }

    private String file(String name) {
        return new File(Environment.getExternalStorageDirectory(), name).getPath();
    }

    private void pickPhotos(int... widths) throws Exception {
        for (int w : widths) {
            ImageIO.write(new BufferedImage(w, 20, BufferedImage.TYPE_INT_RGB), "png", new File(file(w + ".png")));
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, file(w + ".png"));
            up.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        addTile("选择照片");
        Activity picker = next(up, cn.finalteam.galleryfinal.PhotoSelectActivity.class);
        for (int w : widths) click(picker, w + ".png");
        click(picker, "确定");
        assertTrue(picker.isFinishing());
    }

    private ApiServer.News publish(String title, String text) {
        ((EditText) up.findViewById(R.id.et_title)).setText(title);
        ((EditText) up.findViewById(R.id.et_contant)).setText(text);
        int before = server.news.size();
        up.findViewById(R.id.saveTV).performClick();
        idle();
        if (server.news.size() == before) return null;
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(up.isFinishing());
        ApiServer.News n = server.news.get(server.news.size() - 1);
        assertEquals(title, n.title);
        return n;
    }

    private int uploadedWidth(String url) throws Exception {
        byte[] bytes = server.files.get(url.substring(ApiServer.BASE.length()));
        return ImageIO.read(new ByteArrayInputStream(bytes)).getWidth();
    }

    /** Holds the screen's background tasks until runTasks, so a step can come while one is pending. */
    private final List<Runnable> tasks = new ArrayList<>();

    private void holdTasks() {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    /** Runs up to n held tasks, each with what it then does on the main thread; later tasks run at once. */
    private void runTasks(int n) {
        for (int i = 0; i < n && !tasks.isEmpty(); i++) {
            tasks.remove(0).run();
            idle();
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Puts a clip of the given bytes of sound on the device, chooses it on the voice screen and saves. */
    private void chooseClip(String name, int bytes) throws Exception {
        File wav = new File(file(name));
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[bytes]),
                new AudioFormat(8000, 16, 1, true, false), bytes / 2), AudioFileFormat.Type.WAVE, wav);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media._ID, bytes);
        v.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Audio.Media.DATA, wav.getPath());
        v.put(MediaStore.Audio.Media.DURATION, 1000);
        up.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        addTile("选择录音");
        UpVoiceActivity voice = next(up, UpVoiceActivity.class);
        GridView grid = (GridView) voice.findViewById(R.id.grid);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.chooseBtn).performClick();
        voice.findViewById(R.id.saveTV).performClick();
        idle();
    }

    @Test
    public void freeRevealWithTitleAndText() throws Exception {
        assertEquals(null, publish("短标题", "正文"));
        assertEquals("标题不能少于6个字", ShadowToast.getTextOfLatestToast());
        ApiServer.News n = publish("街口的路灯坏了三天", "正文");
        assertEquals("1", n.type);
        assertEquals("1", n.charges);
        assertEquals(0, n.price, 0);
        assertEquals("[{\"type\":\"1\",\"content\":\"正文\"}]", n.contents);
    }

    @Test
    public void pickedPhotosAreUploadedAndPublishedInOrder() throws Exception {
        pickPhotos(30, 40);
        assertEquals(3, ((RecyclerView) up.findViewById(R.id.rv_photo)).getAdapter().getItemCount());
        JSONArray c = new JSONArray(publish("街口的路灯坏了三天", "正文").contents);
        assertEquals(3, c.length());
        assertEquals("2", c.getJSONObject(1).getString("type"));
        assertEquals(30, uploadedWidth(c.getJSONObject(1).getString("content")));
        assertEquals(40, uploadedWidth(c.getJSONObject(2).getString("content")));
        assertEquals("11", server.news.get(server.news.size() - 1).type);
    }

    @Test
    public void removedPhotoIsNotPublished() throws Exception {
        pickPhotos(30, 40);
        RecyclerView rv = (RecyclerView) up.findViewById(R.id.rv_photo);
        rv.getChildAt(0).findViewById(R.id.rl_cancle).performClick();
        // The photo leaves the list as its removal is announced, not 400 ms later.
        assertEquals(2, rv.getAdapter().getItemCount());
        idle();
        assertEquals(2, rv.getAdapter().getItemCount());
        JSONArray c = new JSONArray(publish("街口的路灯坏了三天", "").contents);
        assertEquals(2, c.length());
        assertEquals(40, uploadedWidth(c.getJSONObject(1).getString("content")));
    }

    @Test
    public void chosenClipIsPreviewedUploadedAndPublished() throws Exception {
        File wav = new File(file("clip.wav"));
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]),
                new AudioFormat(8000, 16, 1, true, false), 8000), AudioFileFormat.Type.WAVE, wav);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media._ID, 7);
        v.put(MediaStore.Audio.Media.DISPLAY_NAME, "clip.wav");
        v.put(MediaStore.Audio.Media.DATA, wav.getPath());
        v.put(MediaStore.Audio.Media.DURATION, 1000);
        up.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        addTile("选择录音");
        UpVoiceActivity voice = next(up, UpVoiceActivity.class);
        GridView grid = (GridView) voice.findViewById(R.id.grid);
        grid.getChildAt(1).findViewById(R.id.itemLayout).performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(dialog, "clip.wav"));
        assertNotNull(find(dialog, "01:05"));
        grid.getChildAt(1).findViewById(R.id.chooseBtn).performClick();
        voice.findViewById(R.id.saveTV).performClick();
        idle();
        assertEquals(View.VISIBLE, up.findViewById(R.id.card01q).getVisibility());
        JSONArray c = new JSONArray(publish("街口的路灯坏了三天", "").contents);
        assertEquals("3", c.getJSONObject(1).getString("type"));
        String url = c.getJSONObject(1).getString("content");
        assertEquals(16044, server.files.get(url.substring(ApiServer.BASE.length())).length);
        assertEquals("100", server.news.get(server.news.size() - 1).type);
    }

    @Test
    public void recordedClipComesBackChosen() {
        addTile("选择录音");
        UpVoiceActivity voice = next(up, UpVoiceActivity.class);
        GridView grid = (GridView) voice.findViewById(R.id.grid);
        grid.getChildAt(0).findViewById(R.id.itemLayout).performClick();
        RecordingActivity rec = next(voice, RecordingActivity.class);
        rec.findViewById(R.id.btnRecord).performClick();
        rec.findViewById(R.id.btnRecord).performClick();
        idle();
        assertTrue(rec.isFinishing());
        View item = grid.getChildAt(1);
        assertTrue(((TextView) item.findViewById(R.id.nameTV)).getText().toString().startsWith("录音"));
        assertEquals(R.drawable.icon_select,
                shadowOf(((ImageView) item.findViewById(R.id.chooseBtn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void paidRevealSendsThePickedPrice() throws Exception {
        click(up, "0.5元");
        assertEquals(null, find(up.findViewById(R.id.all), "0.3元"));
        up.findViewById(R.id.shouIcon).performClick();
        click(up, "0.5元");
        click(up, "0.3元");
        assertEquals("0.3元", ((TextView) up.findViewById(R.id.chooseTV)).getText().toString());
        assertEquals(null, find(up.findViewById(R.id.all), "0.1元"));
        ApiServer.News n = publish("街口的路灯坏了三天", "正文");
        assertEquals("2", n.charges);
        assertEquals(0.3, n.price, 1e-9);
    }

    @Test
    public void photosRemovedWhileCopiedOrUploadedAreNotPublished() throws Exception {
        holdTasks();
        pickPhotos(30, 40, 50);
        RecyclerView rv = (RecyclerView) up.findViewById(R.id.rv_photo);
        rv.getChildAt(0).findViewById(R.id.rl_cancle).performClick();
        idle();
        runTasks(1);
        rv.getChildAt(0).findViewById(R.id.rl_cancle).performClick();
        idle();
        runTasks(1);
        JSONArray c = new JSONArray(publish("街口的路灯坏了三天", "").contents);
        assertEquals(2, c.length());
        assertEquals(50, uploadedWidth(c.getJSONObject(1).getString("content")));
    }

    @Test
    public void photoThatFailsToUploadIsToldAndNotPublishedWithoutIt() throws Exception {
        holdTasks();
        pickPhotos(30);
        new File(file("30.png")).delete();
        runTasks(2);
        assertEquals("上传失败，请重新上传！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertEquals(null, publish("街口的路灯坏了三天", "正文"));
        assertEquals("上传失败，请重新上传！", ShadowToast.getTextOfLatestToast());
        RecyclerView rv = (RecyclerView) up.findViewById(R.id.rv_photo);
        rv.getChildAt(0).findViewById(R.id.rl_cancle).performClick();
        idle();
        assertEquals("[{\"type\":\"1\",\"content\":\"正文\"}]", publish("街口的路灯坏了三天", "正文").contents);
    }

    @Test
    public void aNewClipWaitsForItsUploadAndReplacesTheOldOne() throws Exception {
        chooseClip("a.wav", 8000);
        holdTasks();
        chooseClip("b.wav", 16000);
        assertEquals(null, publish("街口的路灯坏了三天", "正文"));
        assertEquals("正在上传录音，请稍后！", ShadowToast.getTextOfLatestToast());
        runTasks(1);
        JSONArray c = new JSONArray(publish("街口的路灯坏了三天", "正文").contents);
        assertEquals(2, c.length());
        String url = c.getJSONObject(1).getString("content");
        assertEquals(16044, server.files.get(url.substring(ApiServer.BASE.length())).length);
    }

    @Test
    public void savingWithoutAChosenClipOnlyCloses() {
        addTile("选择录音");
        UpVoiceActivity voice = next(up, UpVoiceActivity.class);
        voice.findViewById(R.id.saveTV).performClick();
        idle();
        assertTrue(voice.isFinishing());
        assertEquals(View.GONE, up.findViewById(R.id.card01q).getVisibility());
    }
}
