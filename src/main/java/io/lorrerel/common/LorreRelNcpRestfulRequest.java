/*
 * Signs and sends REST calls: post and delete both go through request. request builds three
 * signature headers from the access and secret keys in the project's initialize data. It then
 * hands the call to LorreRelGraphQLRequest.send, with the answer delivered on the main thread.
 */
package io.lorrerel.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client of the push service's REST api; each request carries the project's access key and an
 * HMAC-SHA256 signature of "METHOD path\ntimestamp\naccessKey" made with its secret key.
 */
public class LorreRelNcpRestfulRequest {
    private final String baseUrl;
    private final InitializeQuery.Ncp ncp;
    /**
     * Only marks the log line; it changes neither the URL nor the headers.
     */
    private final boolean sandbox;

    public LorreRelNcpRestfulRequest(String baseUrl, InitializeQuery.Ncp ncp, boolean sandbox) {
        this.baseUrl = baseUrl;
        this.ncp = ncp;
        this.sandbox = sandbox;
    }

    public void post(String path, String json, LorreRelListener<String> listener) {
        request("POST", path, json, listener);
    }

    public void delete(String path, String body, LorreRelListener<String> listener) {
        request("DELETE", path, body, listener);
    }

    private void request(String method, String path, String body, LorreRelListener<String> listener) {
        Map<String, String> headers = new HashMap<>();
        try {
            // Millisecond epoch time; the same string is both signed and sent.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String accessKey = ncp.access_key() == null ? "" : ncp.access_key();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((ncp.secret_key() == null ? "" : ncp.secret_key()).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The string to sign, for example "POST /path\n<millis>\n<access key>". The same path
            // is signed and appended to baseUrl, so both always agree, query included.
            String message = method + " " + path + "\n" + timestamp + "\n" + accessKey;
            headers.put("x-ncp-apigw-timestamp", timestamp);
            headers.put("x-ncp-iam-access-key", accessKey);
            // NO_WRAP keeps the Base64 text on one line so that it fits in a single header value.
            headers.put("x-ncp-apigw-signature-v2", Base64.encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        } catch (Exception e) {
            LorreRelLog.e("signature error", e);
        }
        LorreRelLog.d("push service " + method + " " + path + (sandbox ? " (sandbox)" : ""));
        LorreRelGraphQLRequest.send(method, baseUrl + path, headers, body, true, listener);
    }
}
