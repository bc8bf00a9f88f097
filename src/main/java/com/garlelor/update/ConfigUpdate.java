/*
 * Downloads the remote XML config over HTTP and returns the id/url entries that ConfigXml parses
 * from it. The call blocks on the network, and Android rejects that on the main thread.
 */
package com.garlelor.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ConfigUpdate {
	
	List<IDURL> list =null;
	
	public List<IDURL> strUrl(){
		InputStream is = null;
		try {
			URL url = new URL("https://config.example/pdaconfig/config.xml");
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.connect();
			is = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A failed connection returns null; a parse failure inside ConfigXml also yields null.
		if (is == null) {
			System.out.println("stream==null");
			return null;
		}
		ConfigXml cx = new ConfigXml(is);
		try {
			list =cx.getIDURL();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	

}
