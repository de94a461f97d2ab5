/*
 * Sends GraphQL operations for the SDK: each public method packs its arguments with vars into a
 * variables object and calls execute with an operation name, the query text and a Parser that
 * builds the typed result. execute adds a bearer token when signed in, posts through send, and
 * turns the JSON reply into either parsed data or a LorreRelError for the listener. send is also
 * used directly by the license and push request classes; it runs every call on a shared pool
 * thread and can hand the answer back on the main thread.
 */
package io.lorrerel.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GraphQL client of the platform server: each call POSTs its query and variables to
 * &lt;domain&gt;/graphql with the sign-in token, and answers the listener on the main thread.
 */
public class LorreRelGraphQLRequest {
    /**
     * One cached pool serves every send, whether called from this class or from the other request
     * classes; threads are created as needed and idle ones are reused.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Full endpoint: the base URL plus "/graphql".
     */
    private final String url;

    /**
     * Turns the reply's "data" object into the typed result; anything it throws becomes a 4001
     * failure in execute.
     */
    interface Parser<T> {
        T parse(JSONObject data) throws Exception;
    }

    public LorreRelGraphQLRequest(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl) || !baseUrl.startsWith("http")) {
            throw new IllegalArgumentException("wrong base url - " + baseUrl);
        }
        url = baseUrl + "/graphql";
    }

    public void initialize(String projectId, String store, LorreRelNetworkListener<InitializeQuery.Data> listener) {
        // Each operation name below is sent as operationName alongside its query text, and the
        // Data constructor reference serves as the Parser.
        execute("initialize", InitializeQuery.QUERY, vars("projectId", projectId, "store", store), InitializeQuery.Data::new, listener);
    }

    public void checkAppStatus(String projectId, String store, LorreRelNetworkListener<CheckAppStatusQuery.Data> listener) {
        execute("checkAppStatus", CheckAppStatusQuery.QUERY, vars("projectId", projectId, "store", store), CheckAppStatusQuery.Data::new, listener);
    }

    public void createMember(String projectId, String store, LorreRelNetworkListener<CreateMemberMutation.Data> listener) {
        execute("createMember", CreateMemberMutation.QUERY, vars("projectId", projectId, "store", store), CreateMemberMutation.Data::new, listener);
    }

    public void signIn(String projectId, String memberId, String store, LorreRelNetworkListener<SignInMutation.Data> listener) {
        execute("signIn", SignInMutation.QUERY, vars("projectId", projectId, "memberId", memberId, "store", store), SignInMutation.Data::new, listener);
    }

    public void setDeviceInfo(String projectId, String os, String network, String osVersion, String model, LorreRelNetworkListener<SetMemberMutation.Data> listener) {
        // setDeviceInfo, setAdid and setPushEnable share the setMember mutation and differ only in
        // which variables they send.
        execute("setMember", SetMemberMutation.QUERY, vars("projectId", projectId, "os", os, "network", network, "osVersion", osVersion, "model", model), SetMemberMutation.Data::new, listener);
    }

    public void setAdid(String projectId, String adid, LorreRelNetworkListener<SetMemberMutation.Data> listener) {
        execute("setMember", SetMemberMutation.QUERY, vars("projectId", projectId, "adid", adid), SetMemberMutation.Data::new, listener);
    }

    public void setPushEnable(String projectId, String pushToken, boolean push, boolean night, boolean ad, LorreRelNetworkListener<SetMemberMutation.Data> listener) {
        execute("setMember", SetMemberMutation.QUERY, vars("projectId", projectId, "pushToken", pushToken, "push", push, "night", night, "ad", ad), SetMemberMutation.Data::new, listener);
    }

    public void deleteMember(String projectId, String memberId, String store, LorreRelNetworkListener<DeleteMemberMutation.Data> listener) {
        execute("deleteMember", DeleteMemberMutation.QUERY, vars("projectId", projectId, "memberId", memberId, "store", store), DeleteMemberMutation.Data::new, listener);
    }

    public void signOut(String projectId, String memberId, String store, LorreRelNetworkListener<SignOutMutation.Data> listener) {
        execute("signOut", SignOutMutation.QUERY, vars("projectId", projectId, "memberId", memberId, "store", store), SignOutMutation.Data::new, listener);
    }

    public void linkingByUser(String projectId, String linkedId, String provider, LorreRelNetworkListener<LinkingByUserQuery.Data> listener) {
        execute("linkingByUser", LinkingByUserQuery.QUERY, vars("projectId", projectId, "linkedId", linkedId, "provider", provider), LinkingByUserQuery.Data::new, listener);
    }

    public void createLinking(String projectId, String memberId, String linkedId, String data, String provider, LorreRelNetworkListener<CreateLinkingMutation.Data> listener) {
        execute("createLinking", CreateLinkingMutation.QUERY, vars("projectId", projectId, "memberId", memberId, "linkedId", linkedId, "data", data, "provider", provider), CreateLinkingMutation.Data::new, listener);
    }

    public void deleteLinking(String projectId, String linkedId, LorreRelNetworkListener<DeleteLinkingMutation.Data> listener) {
        execute("deleteLinking", DeleteLinkingMutation.QUERY, vars("projectId", projectId, "linkedId", linkedId), DeleteLinkingMutation.Data::new, listener);
    }

    public void linkings(LorreRelNetworkListener<LinkingsQuery.Data> listener) {
        // Takes no arguments, so an empty variables object is sent; the only member context it
        // carries is the bearer token added in execute.
        execute("linkings", LinkingsQuery.QUERY, new JSONObject(), LinkingsQuery.Data::new, listener);
    }

    public void createPurchase(String projectId, String orderId, String receipt, String signature, String itemId, String store, String country,
                               String paymentType, String currency, double price, String userData, LorreRelNetworkListener<CreatePurchaseMutation.Data> listener) {
        // price goes in as a JSON number. A NaN or infinite price makes JSONObject throw inside
        // vars, which logs the error and sends the variables without price and userData.
        execute("createPurchase", CreatePurchaseMutation.QUERY, vars("projectId", projectId, "orderId", orderId, "receipt", receipt, "signature", signature,
                "itemId", itemId, "store", store, "country", country, "paymentType", paymentType, "currency", currency, "price", price, "userData", userData),
                CreatePurchaseMutation.Data::new, listener);
    }

    public void useCoupon(String couponNo, String projectId, LorreRelNetworkListener<UseCouponMutation.Data> listener) {
        execute("useCoupon", UseCouponMutation.QUERY, vars("couponNo", couponNo, "projectId", projectId), UseCouponMutation.Data::new, listener);
    }

    /**
     * Reads alternating name and value arguments. A null value is stored as JSONObject.NULL, so
     * the key is sent as null rather than dropped. Any exception is logged, and the method returns
     * only the pairs added before it.
     */
    private static JSONObject vars(Object... pairs) {
        JSONObject variables = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                variables.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
            }
        } catch (Exception e) {
            LorreRelLog.e("variables error", e);
        }
        return variables;
    }

    /**
     * A GraphQL error comes to onFailure with the code in its extensions (4001 without one), a
     * reply without data with 4001, a transport error with 3001.
     */
    private <T> void execute(String operationName, String query, JSONObject variables, final Parser<T> parser, final LorreRelNetworkListener<T> listener) {
        final String body;
        try {
            // If the request body cannot be built, onFailure fires at once on the calling thread
            // rather than on the main thread.
            body = new JSONObject().put("operationName", operationName).put("query", query).put("variables", variables).toString();
        } catch (Exception e) {
            listener.onFailure(new LorreRelError(4001, e.getMessage()));
            return;
        }
        // The Authorization header is added only when isSigned() is true and the token is
        // non-empty; otherwise the request goes out without one.
        String token = LorreRel.getInstance().isSigned() ? LorreRel.getInstance().getToken() : null;
        java.util.HashMap<String, String> headers = new java.util.HashMap<>();
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        LorreRelLog.d("graphql " + operationName + " - " + variables);

        // mainThread is true, so reply parsing and both listener calls below run on the main
        // thread.
        send("POST", url, headers, body, true, new LorreRelListener<String>() {
            @Override
            public void onSuccess(String reply) {
                try {
                    JSONObject json = new JSONObject(reply);
                    JSONArray errors = json.optJSONArray("errors");
                    // Only the first entry of a non-empty errors array is reported, and any
                    // partial data beside it is ignored. For example, an extensions code of 1234
                    // gives code 1234, while missing extensions, or extensions without a code,
                    // give 4001.
                    if (errors != null && errors.length() > 0) {
                        JSONObject error = errors.getJSONObject(0);
                        JSONObject extensions = error.optJSONObject("extensions");
                        listener.onFailure(new LorreRelError(extensions == null ? 4001 : extensions.optInt("code", 4001), error.optString("message")));
                    } else if (json.optJSONObject("data") == null) {
                        listener.onFailure(new LorreRelError(4001, "empty result"));
                    } else {
                        listener.onSuccess(parser.parse(json.getJSONObject("data")));
                    }
                } catch (Exception e) {
                    LorreRelLog.e("graphql reply error", e);
                    // Malformed JSON or a Parser exception also ends as 4001, carrying the
                    // exception message.
                    listener.onFailure(new LorreRelError(4001, e.getMessage()));
                }
            }

            @Override
            public void onFailure(LorreRelError error) {
                // Transport failures pass through unchanged: 3001 for exceptions, or the HTTP
                // status with the body as message. A GraphQL error sent with a 4xx status
                // therefore arrives with that status code, not its extension code.
                listener.onFailure(error);
            }
        });
    }

    /**
     * One HTTP call on a worker thread; the reply body reaches onSuccess for a 2xx status, the
     * listener runs on the main thread when mainThread is set.
     */
    static void send(final String method, final String url, final Map<String, String> headers, final String body,
                     final boolean mainThread, final LorreRelListener<String> listener) {
        // The whole request, including the blocking connect and read, runs on a pool thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                LorreRelError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Allows ten seconds each for connecting and for reading; hitting either limit
                    // throws and becomes a 3001 failure.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod(method);
                    // Set before the caller's headers, so a header map with its own Content-Type
                    // replaces it; it is sent even on GET.
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // The body is written only for non-GET calls, since enabling output on
                    // HttpURLConnection turns a GET into a POST.
                    if (body != null && !"GET".equals(method)) {
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int status = connection.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, which can be null,
                    // leaving an empty reply.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                    }
                    reply = bytes.toString("UTF-8");
                    // Any status of 300 or more fails with the status as code and the body as
                    // message; for example, 404 with body "not found" gives LorreRelError(404,
                    // "not found").
                    if (status >= 300) {
                        error = new LorreRelError(status, reply);
                    }
                } catch (Exception e) {
                    LorreRelLog.e("network error - " + url, e);
                    // String.valueOf turns a null exception message into the text "null".
                    error = new LorreRelError(3001, String.valueOf(e.getMessage()));
                }

                final String result = reply;
                final LorreRelError failure = error;
                Runnable answer = new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            listener.onFailure(failure);
                        } else {
                            listener.onSuccess(result);
                        }
                    }
                };
                // With mainThread set, a new main-looper Handler posts the answer; otherwise the
                // answer runs directly on the worker thread.
                if (mainThread) {
                    new Handler(Looper.getMainLooper()).post(answer);
                } else {
                    answer.run();
                }
            }
        });
    }
}
