package io.lorrerel.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the license server, which tells the project's domain (GET &lt;base&gt;/config).
 */
public class LorreRelLicenseRestfulRequest {
    private final String baseUrl;
    private final String projectId;
    private final boolean mainThread;

    /**
     * @param mainThread answer the listener on the main thread
     */
    public LorreRelLicenseRestfulRequest(String baseUrl, String projectId, boolean mainThread) {
        this.baseUrl = baseUrl;
        this.projectId = projectId;
        this.mainThread = mainThread;
    }

    /**
     * GET base + path with the project id and the given parameters as the query.
     */
    public void get(String path, Map<String, String> params, LorreRelListener<String> listener) {
        Map<String, String> query = new HashMap<>();
        if (params != null) {
            query.putAll(params);
        }
        query.put("projectId", projectId);

        StringBuilder url = new StringBuilder(baseUrl).append(path);
        char separator = '?';
        for (Map.Entry<String, String> param : query.entrySet()) {
            url.append(separator).append(android.net.Uri.encode(param.getKey())).append('=').append(android.net.Uri.encode(param.getValue()));
            separator = '&';
        }
        LorreRelGraphQLRequest.send("GET", url.toString(), null, null, mainThread, listener);
    }
}
