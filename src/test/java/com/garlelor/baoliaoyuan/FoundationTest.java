/*
 * Exercises the app's lower layers under Robolectric with no screen involved: the greenDAO session
 * held by MyApplication, the XML config reader and its network fetch through TestServer,
 * CommantUtil's multipart upload against a local JDK HttpServer, and the night-mode manager's
 * stored choice. Each test sets up what it needs itself, and the tests that reach the network call
 * TestServer.start() before their first request.
 */
package com.garlelor.baoliaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.garlelor.TestServer;
import com.garlelor.update.ConfigUpdate;
import com.garlelor.update.ConfigXml;
import com.garlelor.update.IDURL;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.RequestPath;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.callarel.nightmodel.NightModelManager;
import me.bly.greendao.BaoLiaoInfo;
import me.bly.greendao.BaoLiaoInfoDao;
import me.bly.greendao.DaoSession;
import me.bly.greendao.VoiceUrlInfo;
import me.bly.greendao.VoiceUrlInfoDao;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /**
     * Builds an entity with only nid and title set; every other field keeps its default, which is
     * all the database test needs.
     */
    private static BaoLiaoInfo reveal(int nid, String title) {
        BaoLiaoInfo info = new BaoLiaoInfo();
        info.setNid(nid);
        info.setTitle(title);
        return info;
    }

    @Test
    public void applicationDatabaseKeepsRevealsAndVoiceUrls() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, MyApplication.getInstance());
        DaoSession session = app.daoSession;
        BaoLiaoInfoDao dao = session.getBaoLiaoInfoDao();
        // Fifteen rows, nids 1 to 15. The next line reuses nid 12, and the count staying at 15
        // shows that nid acts as the key, so insertOrReplace overwrote the row instead of adding
        // one.
        for (int nid = 1; nid <= 15; nid++) {
            dao.insertOrReplace(reveal(nid, "t" + nid));
        }
        dao.insertOrReplace(reveal(12, "changed"));
        assertEquals(15, dao.count());
        // BaoLiaoFragment.select: below the bound, newest first, ten at most
        List<BaoLiaoInfo> page = dao.queryBuilder().where(BaoLiaoInfoDao.Properties.Nid.lt(14))
                .orderDesc(BaoLiaoInfoDao.Properties.Nid).limit(10).build().list();
        // Worked example: nids below 14 are 1..13, descending order gives 13, 12, 11 and so on,
        // and the limit stops at the tenth, nid 4. Position 1 is nid 12, which carries the
        // replaced title.
        assertEquals(10, page.size());
        assertEquals(13, page.get(0).getNid());
        assertEquals("changed", page.get(1).getTitle());
        assertEquals(4, page.get(9).getNid());
        // A bound below every stored nid must give an empty list, not an error.
        assertTrue(dao.queryBuilder().where(BaoLiaoInfoDao.Properties.Nid.lt(0)).build().list().isEmpty());

        VoiceUrlInfoDao voiceDao = session.getVoiceUrlInfoDao();
        VoiceUrlInfo voice = new VoiceUrlInfo();
        voice.setUrl("http://a/1.mp3");
        voice.setLocalUrl("");
        // The same url is stored twice, first with an empty local path and then with a downloaded
        // one. A single matching row holding the second path shows that url is the key and the
        // later write wins.
        voiceDao.insertOrReplace(voice);
        VoiceUrlInfo again = new VoiceUrlInfo();
        again.setUrl("http://a/1.mp3");
        again.setLocalUrl("/sdcard/bly/voice/1.mp3");
        voiceDao.insertOrReplace(again);
        List<VoiceUrlInfo> found = voiceDao.queryBuilder()
                .where(VoiceUrlInfoDao.Properties.Url.eq("http://a/1.mp3")).build().list();
        assertEquals(1, found.size());
        assertEquals("/sdcard/bly/voice/1.mp3", found.get(0).getLocalUrl());
    }

    @Test
    public void configXmlReadsItemsInOrderAndConfigUpdateFetchesThem() throws Exception {
        // Two info entries in document order; the reader must keep that order, so index 0 holds id
        // a and index 1 holds the second url.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><info><id>a</id><url>http://x/1</url></info>"
                + "<info><id>b</id><url>http://x/2</url></info></config>";
        List<IDURL> list = new ConfigXml(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getIDURL();
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).getId());
        assertEquals("http://x/2", list.get(1).getUrl());
        // The second half fetches the config from the server instead of a stream, so the expected
        // id and url are whatever TestServer serves as its first entry.
        TestServer.start();
        List<IDURL> served = new ConfigUpdate().strUrl();
        assertEquals("1", served.get(0).getId());
        assertEquals("https://api.example:8081", served.get(0).getUrl());
    }

    @Test
    public void theApiAndTheConfigAreReachedOverTlsAlone() throws Exception {
        TestServer.start();
        // http.proxyPort is a JDK setting that only plain http connections consult; both calls
        // below must still succeed with it set.
        System.setProperty("http.proxyPort", "9");
        try {
            Map<String, String> params = new HashMap<>();
            params.put("nickName", "加密");
            assertTrue(CommantUtil.uploadSubmit(RequestPath.userLogin, params, new ArrayList<>()).contains("\"success\":true"));
            assertEquals("https://api.example:8081", new ConfigUpdate().strUrl().get(0).getUrl());
        } finally {
            // TestServer.start() is called again even when an assertion above fails.
            TestServer.start();
        }
    }

    @Test
    public void commantUtilPostsFieldsAndFilesAsOneMultipartRequest() throws Exception {
        // The server thread fills this with the request's Content-Type header and decoded body,
        // and the asserts read it after uploadSubmit returns.
        final String[] seen = new String[2];
        // Port 0 lets the OS pick a free port; the URL below reads it back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] b = new byte[4096];
            // Drains the body in chunks of up to 4096 bytes until read returns -1 at the end of
            // the stream.
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            seen[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            seen[1] = body.toString("UTF-8");
            byte[] reply = "{\"success\":\"true\"}".getBytes("UTF-8");
            // The reply length is declared up front, and uploadSubmit must hand back exactly these
            // bytes as a string.
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        try {
            File file = File.createTempFile("voice", ".amr");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write("RIFFDATA".getBytes("UTF-8"));
            fos.close();
            Map<String, String> params = new HashMap<>();
            params.put("nickName", "小明");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/user/userLogin";
            assertEquals("{\"success\":\"true\"}", CommantUtil.uploadSubmit(url, params, Arrays.asList(file.getPath())));
            // One request carries both parts under a single multipart boundary: the text field
            // with its UTF-8 value, and the file with its name and raw bytes.
            assertTrue(seen[0].startsWith("multipart/form-data; boundary="));
            assertTrue(seen[1].contains("name=\"nickName\"") && seen[1].contains("小明"));
            assertTrue(seen[1].contains("filename=\"" + file.getName() + "\"") && seen[1].contains("RIFFDATA"));
        } finally {
            server.stop(0);
        }
        try {
            // Nothing listens on loopback port 1 here, so the call must throw instead of returning
            // a string.
            CommantUtil.uploadSubmit("http://127.0.0.1:1/x", new HashMap<String, String>(), new ArrayList<>());
            fail("unreachable server must throw");
        } catch (Exception expected) {
        }
    }

    @Test
    public void nightModelIsStoredAndRestoredOnStart() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NightModelManager manager = NightModelManager.getInstance();
        // A fresh activity starts in day mode; applyNightModel switches it, and
        // isCurrentNightModel reports the change.
        assertFalse(manager.isCurrentNightModel(activity));
        manager.applyNightModel(activity);
        assertTrue(manager.isCurrentNightModel(activity));
        // The default is forced back to day, so the next assert passes only if init reads the
        // choice stored by applyNightModel and sets night as the default again.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        manager.init(RuntimeEnvironment.getApplication());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        manager.applyDayModel(activity);
        assertFalse(manager.isCurrentNightModel(activity));
        manager.detach(activity);
    }
}
