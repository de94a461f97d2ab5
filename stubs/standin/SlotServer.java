// Stand-in for the slot server (the game's order, parameter and data-log server) on 127.0.0.1:
// answers each request from what it is sent and keeps the requests in SlotServer.received.
package standin;

import com.jalrimex.slot.common.utils.SignatureUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlotServer implements HttpHandler {

	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	// the game this server serves, its sign key, the routes it hands out and the tips state it shows
	public final String gameId;
	public final String signKey;
	public volatile int slotLogin;
	public volatile int slotPay;
	public volatile int tipsState;
	// login logs are refused while this is set
	public volatile boolean refuseLogs;
	private final Map<String, Integer> clicks = new HashMap<>();
	private int orders;
	private final HttpServer server;

	public SlotServer(String gameId, String signKey) throws Exception {
		this.gameId = gameId;
		this.signKey = signKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = parse(ex.getRequestBody());
			received.add(path + " " + p);
			String res;
			if (path.equals("/slot/order")) {
				synchronized (this) {
					orders++;
				}
				res = SignatureUtil.checkSign(p, signKey)
						? "{\"code\":\"S\",\"orderId\":\"O" + orders + "\",\"price\":" + p.get("price") + ",\"productId\":\"" + p.get("productId") + "\"}"
						: "{\"code\":\"E1\",\"msg\":\"bad sign\"}";
			} else if (path.equals("/slot/params")) {
				res = gameId.equals(p.get("gameId"))
						? "{\"errcode\":0,\"slotLogin\":" + slotLogin + ",\"slotPay\":" + slotPay + "}"
						: "{\"errcode\":1}";
			} else if (path.equals("/subpkg/config")) {
				res = "{\"code\":\"S\",\"configId\":" + p.get("gameId") + ",\"tipPageUrl\":\"" + url() + "/tips\",\"subPkgUrl\":\""
						+ url() + "/subpkg\",\"state\":" + tipsState + ",\"ifCanClose\":1}";
			} else if (path.equals("/subpkg/clickCount")) {
				synchronized (clicks) {
					Integer n = clicks.get(p.get("configId"));
					clicks.put(p.get("configId"), n == null ? 1 : n + 1);
					res = "{\"code\":\"S\",\"count\":" + clicks.get(p.get("configId")) + "}";
				}
			} else if (path.equals("/data/loginLog")) {
				res = refuseLogs || p.get("gameId") == null ? "{\"code\":\"E\",\"error\":\"refused\"}" : "{\"code\":\"S\"}";
			} else if (path.equals("/data/alive")) {
				res = SignatureUtil.checkSign(p, signKey) && p.containsKey("offCount") ? "{\"ret\":\"S\"}" : "{\"ret\":\"E\",\"msg\":\"bad sign\"}";
			} else {
				res = "{\"code\":\"E404\"}";
			}
			byte[] out = res.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> parse(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int len;
		while ((len = in.read(b)) > 0) {
			buf.write(b, 0, len);
		}
		Map<String, String> p = new HashMap<>();
		for (String kv : buf.toString("UTF-8").split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return p;
	}
}
