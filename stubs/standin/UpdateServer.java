// Stand-in for the update SDK's version and download server (not available here): plain
// HttpServer on 127.0.0.1, port 0. GET /version answers {"version":N,"md5":"...","size":N} for the
// latest version and the file it was given; GET /res serves that file, honouring "Range: bytes=N-"
// (206, or 416 past the end). chunkDelayMs slows the body down so a download can be caught midway.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;

public class UpdateServer {

	public volatile int latestVersion;
	public volatile long chunkDelayMs;
	private final byte[] file;
	private final HttpServer server;

	public UpdateServer(int latestVersion, byte[] file) throws IOException {
		this.latestVersion = latestVersion;
		this.file = file;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/version", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String body = "{\"version\":" + UpdateServer.this.latestVersion + ",\"md5\":\"" + md5()
						+ "\",\"size\":" + UpdateServer.this.file.length + "}";
				send(ex, 200, body.getBytes("UTF-8"), 0);
			}
		});
		server.createContext("/res", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String range = ex.getRequestHeaders().getFirst("Range");
				if (range == null) {
					send(ex, 200, UpdateServer.this.file, 0);
					return;
				}
				int from = Integer.parseInt(range.replace("bytes=", "").replace("-", "").trim());
				if (from >= UpdateServer.this.file.length) {
					send(ex, 416, new byte[0], 0);
					return;
				}
				ex.getResponseHeaders().set("Content-Range",
						"bytes " + from + "-" + (UpdateServer.this.file.length - 1) + "/" + UpdateServer.this.file.length);
				send(ex, 206, UpdateServer.this.file, from);
			}
		});
		server.start();
	}

	private void send(HttpExchange ex, int code, byte[] body, int from) throws IOException {
		ex.sendResponseHeaders(code, body.length - from == 0 ? -1 : body.length - from);
		OutputStream out = ex.getResponseBody();
		try {
			for (int i = from; i < body.length; i += 4096) {
				out.write(body, i, Math.min(4096, body.length - i));
				out.flush();
				if (chunkDelayMs > 0) {
					Thread.sleep(chunkDelayMs);
				}
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	public String md5() {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(file)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
