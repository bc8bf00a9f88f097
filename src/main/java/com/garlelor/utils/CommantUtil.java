/*
 * Sends one multipart/form-data POST that contains every text parameter and then every file, and
 * blocks until the whole response body has been read. The method runs on the calling thread, so it
 * belongs off Android's main thread.
 */
package com.garlelor.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 接口请求：参数作为表单字段、文件作为multipart的part一起POST，阻塞返回响应体
 */
public class CommantUtil {
	/**
	 * Every part is delimited by this boundary, so it must not occur inside any value or file
	 * content.
	 */
	private static final String BOUNDARY = "----BlyFormBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";

	/**
	 * @param files 文件路径(String)或File，可为空列表
	 * @throws IOException 连接失败或服务器返回非200
	 */
	public static String uploadSubmit(String url, Map<String, String> params, List<?> files) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each parameter becomes its own part: a boundary line, headers, a blank line,
				// then the value as UTF-8.
				out.write(("--" + BOUNDARY + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
						+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
						+ entry.getValue() + LINE_END).getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (Object f : files) {
				// Any entry that is not a File is turned into a path with String.valueOf; every
				// file part is sent under the field name "file".
				File file = f instanceof File ? (File) f : new File(String.valueOf(f));
				out.write(("--" + BOUNDARY + LINE_END
						+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
						+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				copy(in, out);
				in.close();
				out.write(LINE_END.getBytes("UTF-8"));
			}
		}
		// The closing boundary ends with two dashes, which tells the server that no parts follow.
		out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
		out.flush();
		out.close();
		int code = conn.getResponseCode();
		// Any status other than 200 is raised as an IOException carrying the code and the url.
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " " + url);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, body);
		in.close();
		conn.disconnect();
		// The body is collected in full in memory and decoded as UTF-8.
		return body.toString("UTF-8");
	}

	private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
