/*
 * Posts form-encoded data over HttpURLConnection. The map version encodes each pair, joins them
 * with &, and passes the body to the string version. That version writes the body as UTF-8 and
 * reads the reply as UTF-8 text. A non-200 status gives an empty string, while connection and
 * timeout failures still throw.
 */
package com.pelnemex.tp.pkgcheck.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpHelper {

	/**
	 * 以表单形式 POST 参数，返回应答正文；非 200 应答时为空串
	 */
	public static String URLPost(String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		// Pairs follow the map's iteration order, which a HashMap does not fix.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// URLEncoder escapes & and = and turns spaces into +, so a value cannot split a pair.
			// A null value is sent empty; for example, {a=null} sends a=.
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return URLPost(url, body.toString());
	}

	/**
	 * POST 已拼好的表单正文 k=v&k=v，返回应答正文；非 200 应答时为空串
	 */
	public static String URLPost(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Both timeouts are 10 seconds. When one is reached, a SocketTimeoutException goes to
			// the caller.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// Closing the output stream ends the body before the response code is read.
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// On this path the reply body is never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				TLog.i("URLPost " + url + " -> " + conn.getResponseCode());
				return "";
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int len;
				while ((len = in.read(b)) > 0) {
					buf.write(b, 0, len);
				}
				return buf.toString("UTF-8");
			}
		} finally {
			// Runs on every path, including the early return and thrown exceptions.
			conn.disconnect();
		}
	}
}
