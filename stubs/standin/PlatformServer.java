// Stand-in for the game's platform server (GraphQL over HTTP, POST /graphql, one operation per
// request named by operationName). It keeps the project settings (config, items, store keys,
// maintenance, update), members, tokens, linkings, coupons and purchases in memory and answers
// from what it is sent. Ids it hands out are global ids, base64 of "Type:id". It also stands in
// for the push service the project names (its ncp settings): under /push/v2/services/ it registers
// and deletes the users of that service, on requests signed with the secret key it handed out. It
// listens on 127.0.0.1 only.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PlatformServer {
    /** Rejected request: its code goes to the client in the error's extensions. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;

    // project settings, set by the test or the example
    public String projectId = "xgamecq";
    public boolean sendbox;
    public final Map<String, String> config = new LinkedHashMap<>();
    public final Map<String, List<String>> items = new HashMap<>();
    public final Map<String, String> publicKeys = new HashMap<>();
    public final Map<String, String> appIds = new HashMap<>();
    /** store -> "1" when under maintenance */
    public final Map<String, String> maintenance = new HashMap<>();
    /** language -> message */
    public final Map<String, String> maintenanceMessages = new LinkedHashMap<>();
    public String maintenanceUrl;
    /** null for no update; "" for every store */
    public String updateStore;
    public String updateVersion;
    public String updateVersionCode;
    /** coupon number -> members who used it */
    public final Map<String, Set<String>> coupons = new HashMap<>();
    /** the push service (ncp); null id for none */
    public String pushServiceId;
    public String pushAccessKey;
    public String pushSecretKey;

    // state
    private int nextId;
    public final Map<String, JSONObject> members = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, JSONObject> linkings = new LinkedHashMap<>();
    public final List<JSONObject> purchases = new ArrayList<>();
    /** user id -> the user registered with the push service */
    public final Map<String, JSONObject> pushUsers = new HashMap<>();

    private PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/graphql", this::handle);
        server.createContext("/push/v2/services/", this::handlePush);
        server.start();
    }

    /** On the port of the URL the code is given (lorrerel_api_url); a URL without one means 80. */
    public static PlatformServer start(int port) throws IOException {
        return new PlatformServer(port < 0 ? 80 : port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static String globalId(String type, String id) {
        return Base64.getEncoder().encodeToString((type + ":" + id).getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = JSON.parseObject(new String(readAll(exchange), StandardCharsets.UTF_8));
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String memberId = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
            JSONObject vars = request.getJSONObject("variables");
            synchronized (this) {
                reply.put("data", answer(request.getString("operationName"), vars == null ? new JSONObject() : vars, memberId));
            }
        } catch (Failure f) {
            JSONObject error = new JSONObject();
            error.put("message", f.getMessage());
            error.put("extensions", new JSONObject().fluentPut("code", f.code));
            reply.put("errors", new JSONArray().fluentAdd(error));
        } catch (Exception e) {
            reply.put("errors", new JSONArray().fluentAdd(new JSONObject().fluentPut("message", String.valueOf(e))));
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** POST .../{service}/users registers the user in the body; DELETE .../{service}/users/{id} deletes it. */
    private void handlePush(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.split("/");
        // The x-ncp-apigw-timestamp header only enters the signed message below and is never
        // compared with the clock, so an old timestamp still passes here, whereas the cloud API
        // gateway whose headers these are rejects a request whose timestamp is too far from its
        // own time.
        String accessKey = exchange.getRequestHeaders().getFirst("x-ncp-iam-access-key");
        int status;
        synchronized (this) {
            if (pushServiceId == null || parts.length < 6 || !pushServiceId.equals(parts[4]) || !"users".equals(parts[5])) {
                status = 404;
            } else if (!pushAccessKey.equals(accessKey) || !sign(method + " " + path + "\n"
                    + exchange.getRequestHeaders().getFirst("x-ncp-apigw-timestamp") + "\n" + accessKey)
                    .equals(exchange.getRequestHeaders().getFirst("x-ncp-apigw-signature-v2"))) {
                status = 401;
            } else if ("POST".equals(method) && parts.length == 6) {
                JSONObject user = JSON.parseObject(new String(readAll(exchange), StandardCharsets.UTF_8));
                pushUsers.put(user.getString("userId"), user);
                status = 201;
            } else if ("DELETE".equals(method) && parts.length == 7) {
                status = pushUsers.remove(parts[6]) == null ? 404 : 204;
            } else {
                status = 405;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private String sign(String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(pushSecretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private JSONObject answer(String operation, JSONObject v, String memberId) throws Failure {
        if (v.containsKey("projectId") && !projectId.equals(v.getString("projectId"))) {
            throw new Failure(404, "unknown project " + v.getString("projectId"));
        }
        JSONObject data = new JSONObject();
        switch (operation) {
            case "initialize":
                JSONObject init = new JSONObject();
                init.put("sendbox", sendbox);
                init.put("project", new JSONObject().fluentPut("ncp", pushServiceId == null ? null : new JSONObject().fluentPut("sens_push_service_id", pushServiceId)
                        .fluentPut("access_key", pushAccessKey).fluentPut("secret_key", pushSecretKey)).fluentPut("public_key", perStore(publicKeys)).fluentPut("app_id", perStore(appIds)));
                JSONObject itemlist = new JSONObject();
                for (String store : new String[]{"google", "one"}) {
                    JSONArray list = new JSONArray();
                    for (String id : items.getOrDefault(store, new ArrayList<>())) {
                        list.add(new JSONObject().fluentPut("store_item_id", id));
                    }
                    itemlist.put(store, list);
                }
                init.put("itemlist", itemlist);
                JSONArray configs = new JSONArray();
                for (Map.Entry<String, String> entry : config.entrySet()) {
                    configs.add(new JSONObject().fluentPut("key", entry.getKey()).fluentPut("value", entry.getValue()));
                }
                init.put("config", configs);
                init.put("maintenance", maintenanceApp());
                init.put("update", updateApp());
                return data.fluentPut("initialize", init);
            case "checkAppStatus":
                return data.fluentPut("maintenanceApp", maintenanceApp()).fluentPut("updateApp", updateApp());
            case "createMember":
                String id = String.valueOf(++nextId);
                members.put(id, new JSONObject().fluentPut("store", v.getString("store")));
                return data.fluentPut("createMember", new JSONObject().fluentPut("member", new JSONObject().fluentPut("id", globalId("Member", id))));
            case "signIn":
                JSONObject member = members.get(v.getString("memberId"));
                if (member == null) {
                    throw new Failure(406, "member id was rejected");
                }
                String token = "t" + (++nextId);
                tokens.put(token, v.getString("memberId"));
                return data.fluentPut("signIn", new JSONObject().fluentPut("token", token).fluentPut("member", flags(member)));
            case "setMember":
                member = members.get(signedIn(memberId));
                for (String key : v.keySet()) {
                    if (!"projectId".equals(key)) {
                        member.put(key, v.get(key));
                    }
                }
                return data.fluentPut("setMember", new JSONObject().fluentPut("member", flags(member)));
            case "deleteMember":
                if (!v.getString("memberId").equals(signedIn(memberId))) {
                    throw new Failure(403, "not this member");
                }
                members.remove(memberId);
                tokens.values().removeIf(memberId::equals);
                linkings.values().removeIf(l -> memberId.equals(l.getString("memberId")));
                return data.fluentPut("deleteMember", true);
            case "signOut":
                signedIn(memberId);
                tokens.values().removeIf(memberId::equals);
                return data.fluentPut("signOut", true);
            case "linkingByUser":
                JSONObject linking = findLinking(v.getString("linkedId"), v.getString("provider"));
                return data.fluentPut("linkingByUser", linking == null ? null
                        : new JSONObject().fluentPut("member_id", new JSONObject().fluentPut("id", globalId("Member", linking.getString("memberId")))));
            case "createLinking":
                if (!v.getString("memberId").equals(signedIn(memberId))) {
                    throw new Failure(403, "not this member");
                }
                if (findLinking(v.getString("linkedId"), v.getString("provider")) != null) {
                    throw new Failure(409, "already linked");
                }
                id = String.valueOf(++nextId);
                linkings.put(id, new JSONObject().fluentPut("memberId", memberId).fluentPut("linkedId", v.getString("linkedId"))
                        .fluentPut("provider", v.getString("provider")).fluentPut("data", v.getString("data")));
                return data.fluentPut("createLinking", node(id));
            case "deleteLinking":
                linking = linkings.get(v.getString("linkedId"));
                if (linking == null || !linking.getString("memberId").equals(signedIn(memberId))) {
                    throw new Failure(404, "no such linking");
                }
                JSONObject deleted = node(v.getString("linkedId"));
                linkings.remove(v.getString("linkedId"));
                return data.fluentPut("deleteLinking", deleted);
            case "linkings":
                String owner = signedIn(memberId);
                JSONArray edges = new JSONArray();
                for (String key : linkings.keySet()) {
                    if (owner.equals(linkings.get(key).getString("memberId"))) {
                        edges.add(new JSONObject().fluentPut("node", node(key)));
                    }
                }
                return data.fluentPut("linkings", new JSONObject().fluentPut("edges", edges));
            case "createPurchase":
                v.put("memberId", signedIn(memberId));
                purchases.add(v);
                return data.fluentPut("createPurchase", new JSONObject().fluentPut("id", globalId("Purchase", v.getString("orderId"))));
            case "useCoupon":
                Set<String> used = coupons.get(v.getString("couponNo"));
                if (used == null) {
                    throw new Failure(404, "unknown coupon");
                }
                if (!used.add(signedIn(memberId))) {
                    throw new Failure(409, "coupon already used");
                }
                return data.fluentPut("useCoupon", true);
            default:
                throw new Failure(400, "unknown operation " + operation);
        }
    }

    private String signedIn(String memberId) throws Failure {
        if (memberId == null || !members.containsKey(memberId)) {
            throw new Failure(401, "not signed in");
        }
        return memberId;
    }

    private JSONObject findLinking(String linkedId, String provider) {
        for (JSONObject linking : linkings.values()) {
            if (linking.getString("linkedId").equals(linkedId) && linking.getString("provider").equals(provider)) {
                return linking;
            }
        }
        return null;
    }

    private JSONObject node(String id) {
        return new JSONObject().fluentPut("id", globalId("Linking", id)).fluentPut("provider", linkings.get(id).getString("provider"));
    }

    private static JSONObject flags(JSONObject member) {
        return new JSONObject().fluentPut("push", member.get("push")).fluentPut("night", member.get("night")).fluentPut("ad", member.get("ad"));
    }

    private static JSONObject perStore(Map<String, String> values) {
        return new JSONObject().fluentPut("google", values.get("google")).fluentPut("one", values.get("one"));
    }

    private JSONObject maintenanceApp() {
        if (maintenance.isEmpty()) {
            return null;
        }
        JSONArray messages = new JSONArray();
        for (Map.Entry<String, String> entry : maintenanceMessages.entrySet()) {
            messages.add(new JSONObject().fluentPut("lang", entry.getKey()).fluentPut("value", entry.getValue()));
        }
        return new JSONObject().fluentPut("store", perStore(maintenance)).fluentPut("message", messages).fluentPut("url", maintenanceUrl);
    }

    private JSONObject updateApp() {
        return updateStore == null ? null : new JSONObject().fluentPut("store_id", updateStore)
                .fluentPut("version", updateVersion).fluentPut("version_code", updateVersionCode);
    }

    /** A coupon that each member can use once. */
    public synchronized void addCoupon(String couponNo) {
        coupons.put(couponNo, new HashSet<>());
    }
}
