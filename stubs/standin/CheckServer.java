// Stand-in for the package-check server (no such server can be had here): answers
// /subpkg/checkSubPkg on 127.0.0.1 from what it is sent, "S" when the version and md5 match what it
// was told to expect, an error code and message otherwise.
package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CheckServer {

	private final HttpServer server;
	public volatile String expectedVer;
	public volatile String expectedMd5;

	public CheckServer(String expectedVer, String expectedMd5) throws Exception {
		this.expectedVer = expectedVer;
		this.expectedMd5 = expectedMd5;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/subpkg/checkSubPkg", exchange -> {
			Map<String, String> form = readForm(exchange.getRequestBody());
			JSONObject reply = new JSONObject();
			if (!"android".equals(form.get("device")) || form.get("gameId") == null || form.get("chId") == null) {
				reply.put("code", "E1");
				reply.put("error", "bad request");
			} else if (!this.expectedVer.equals(form.get("gameVerCode"))) {
				reply.put("code", "E2");
				reply.put("error", "version " + form.get("gameVerCode") + " is not " + this.expectedVer);
			} else if (!this.expectedMd5.equals(form.get("md5Uni"))) {
				reply.put("code", "E3");
				reply.put("error", "package md5 does not match");
			} else {
				reply.put("code", "S");
			}
			byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The base URL to give the code, e.g. {@code Constants.SLOTBASE}. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	static Map<String, String> readForm(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int len;
		while ((len = in.read(b)) > 0) {
			buf.write(b, 0, len);
		}
		Map<String, String> form = new HashMap<>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
