package com.garlelor;

import android.content.Context;

import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.RequestPath;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import apiserver.ApiServer;

/**
 * Starts the API stand-in once, points the JVM's HTTP and HTTPS proxies at it and trusts its certificate, so the app's
 * own URLs reach it.
 */
public class TestServer {
    /**
     * One server for the whole JVM, shared by every test.
     */
    private static ApiServer server;

    /**
     * Safe to call repeatedly. Each call re-applies the proxy settings, so any start(), server()
     * or login() also undoes offline(true).
     */
    public static synchronized ApiServer start() {
        try {
            // Port 0 lets the OS choose a free port; port() reports the one chosen.
            if (server == null) server = new ApiServer(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Applies to HttpsURLConnection instances created after this call, which is why it runs
        // before any request.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.tls.getSocketFactory());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + server.port());
        // Only loopback stays direct, so tests with their own loopback servers still reach them.
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        return server;
    }

    /** Cuts the app off from the stand-in, so its requests fail as on a lost network, or joins it again. */
    public static void offline(boolean off) {
        // Only the proxy ports change. Going back online re-reads the server's port through
        // start().
        System.setProperty("http.proxyPort", "" + (off ? 9 : start().port()));
        System.setProperty("https.proxyPort", "" + (off ? 9 : start().port()));
    }

    public static ApiServer server() {
        return start();
    }

    /** Signs nickName in through RequestPath.userLogin and keeps the user in loginMsg as LoginActivity does; returns the uid. */
    public static int login(String nickName) throws Exception {
        start();
        Map<String, String> map = new HashMap<>();
        map.put("nickName", nickName);
        JSONObject d = new JSONObject(CommantUtil.uploadSubmit(RequestPath.userLogin, map, new ArrayList<>())).getJSONObject("data");
        // These keys are the ones the app reads back: ApiFlowTest checks the uid and nickName
        // through MyApplication. commit() writes synchronously, so the app sees the user as soon
        // as this returns.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginMsg", Context.MODE_PRIVATE).edit()
                .putString("userid", d.getString("id")).putString("nickName", d.getString("nickName"))
                .putString("sex", d.getString("sex")).putString("headImg", d.getString("headImg"))
                .putString("pushName", d.getString("pushName")).commit();
        return d.getInt("id");
    }
}
