/*
 * Holds the checkAppStatus GraphQL text and parses its data object into read-only objects with
 * InitializeQuery's null-tolerant helpers. MaintenanceApp has the same shape as
 * InitializeQuery.Maintenance, and Store and Message subclass their InitializeQuery versions.
 * updateApp reuses InitializeQuery.Update directly.
 */
package io.lorrerel.common;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * checkAppStatus(projectId, store): the current maintenance and update settings.
 */
public class CheckAppStatusQuery {
    /**
     * Selects two top-level fields; each accessor of Data is null when its field is missing or not
     * an object.
     */
    static final String QUERY = "query checkAppStatus($projectId: String!, $store: String!) {"
            + " maintenanceApp(projectId: $projectId, store: $store) { store { google one } message { lang value } url }"
            + " updateApp(projectId: $projectId, store: $store) { store_id version version_code } }";

    public static class Data {
        private final MaintenanceApp maintenanceApp;
        private final InitializeQuery.Update updateApp;

        public Data(JSONObject data) {
            JSONObject o = InitializeQuery.obj(data, "maintenanceApp");
            maintenanceApp = o == null ? null : new MaintenanceApp(o);
            o = InitializeQuery.obj(data, "updateApp");
            updateApp = o == null ? null : new InitializeQuery.Update(o);
        }

        public MaintenanceApp maintenanceApp() { return maintenanceApp; }

        public InitializeQuery.Update updateApp() { return updateApp; }
    }

    public static class MaintenanceApp {
        private final Store store;
        /**
         * Never null: it stays empty when "message" is missing or not an array.
         */
        private final List<Message> message = new ArrayList<>();
        private final String url;

        MaintenanceApp(JSONObject o) {
            // obj is called twice on the same key; both calls give the same result.
            store = InitializeQuery.obj(o, "store") == null ? null : new Store(InitializeQuery.obj(o, "store"));
            List<JSONObject> items = InitializeQuery.list(o, "message");
            if (items != null) {
                for (JSONObject item : items) {
                    message.add(new Message(item));
                }
            }
            // Null, not the text "null", when "url" is absent or JSON null.
            url = InitializeQuery.str(o, "url");
        }

        public Store store() { return store; }

        public List<Message> message() { return message; }

        public String url() { return url; }
    }

    public static class Store extends InitializeQuery.Store {
        Store(JSONObject o) { super(o); }
    }

    public static class Message extends InitializeQuery.Message {
        Message(JSONObject o) { super(o); }
    }
}
