/*
 * Holds the initialize GraphQL text and parses its data object into read-only objects, one class
 * per selected object. The package-private helpers obj, str, bool and list all accept a null
 * parent and return null, so a missing branch anywhere gives null fields instead of throwing. The
 * other query classes in the package reuse these helpers and several of these types.
 */
package io.lorrerel.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * initialize(projectId, store): the project's settings, items, config and app status.
 */
public class InitializeQuery {
    static final String QUERY = "query initialize($projectId: String!, $store: String!) { initialize(projectId: $projectId, store: $store) {"
            + " sendbox project { ncp { sens_push_service_id access_key secret_key } public_key { google one } app_id { google one } }"
            + " itemlist { google { store_item_id } one { store_item_id } } config { key value }"
            + " maintenance { store { google one } message { lang value } url } update { store_id version version_code } } }";

    /**
     * Null for a null parent, an absent key, or a value that is not an object.
     */
    static JSONObject obj(JSONObject o, String key) {
        return o == null ? null : o.optJSONObject(key);
    }

    /**
     * isNull is true for both an absent key and JSON null, so both give null, not "null". Other
     * values are converted to strings, e.g. 5 reads as "5".
     */
    static String str(JSONObject o, String key) {
        return o == null || o.isNull(key) ? null : o.optString(key);
    }

    /**
     * Returns a Boolean so that an absent key can be told apart from false. A value that is
     * neither a boolean nor the string true or false reads as false.
     */
    static Boolean bool(JSONObject o, String key) {
        return o == null || o.isNull(key) ? null : o.optBoolean(key);
    }

    /**
     * Null when the key is missing or not an array, and an empty list for []. An element that is
     * not an object becomes a null entry. Callers pass it to a constructor whose str calls then
     * give null fields, e.g. Config(null) has a null key and value.
     */
    static List<JSONObject> list(JSONObject o, String key) {
        JSONArray array = o == null ? null : o.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    public static class Data {
        private final Initialize initialize;

        public Data(JSONObject data) {
            JSONObject o = obj(data, "initialize");
            initialize = o == null ? null : new Initialize(o);
        }

        public Initialize initialize() { return initialize; }
    }

    public static class Initialize {
        private final boolean sendbox;
        private final Project project;
        private final Itemlist itemlist;
        private final List<Config> config;
        private final Maintenance maintenance;
        private final Update update;

        Initialize(JSONObject o) {
            // A primitive: an absent or non-boolean "sendbox" reads as false.
            sendbox = o.optBoolean("sendbox");
            project = obj(o, "project") == null ? null : new Project(obj(o, "project"));
            itemlist = obj(o, "itemlist") == null ? null : new Itemlist(obj(o, "itemlist"));
            // Unlike the lists in Itemlist and Maintenance, config stays null when the array is
            // missing and is empty only for [].
            List<JSONObject> items = list(o, "config");
            if (items == null) {
                config = null;
            } else {
                config = new ArrayList<>();
                for (JSONObject item : items) {
                    config.add(new Config(item));
                }
            }
            maintenance = obj(o, "maintenance") == null ? null : new Maintenance(obj(o, "maintenance"));
            update = obj(o, "update") == null ? null : new Update(obj(o, "update"));
        }

        public boolean sendbox() { return sendbox; }

        public Project project() { return project; }

        public Itemlist itemlist() { return itemlist; }

        public List<Config> config() { return config; }

        public Maintenance maintenance() { return maintenance; }

        public Update update() { return update; }
    }

    public static class Project {
        private final Ncp ncp;
        private final Store public_key;
        private final Store app_id;

        Project(JSONObject o) {
            ncp = obj(o, "ncp") == null ? null : new Ncp(obj(o, "ncp"));
            public_key = obj(o, "public_key") == null ? null : new Store(obj(o, "public_key"));
            app_id = obj(o, "app_id") == null ? null : new Store(obj(o, "app_id"));
        }

        public Ncp ncp() { return ncp; }

        public Store public_key() { return public_key; }

        public Store app_id() { return app_id; }
    }

    /**
     * The push service of the project: its id and the keys its requests are signed with.
     */
    public static class Ncp {
        /**
         * Each key is null when absent or JSON null.
         */
        private final String sens_push_service_id;
        private final String access_key;
        private final String secret_key;

        Ncp(JSONObject o) {
            sens_push_service_id = str(o, "sens_push_service_id");
            access_key = str(o, "access_key");
            secret_key = str(o, "secret_key");
        }

        public String sens_push_service_id() { return sens_push_service_id; }

        public String access_key() { return access_key; }

        public String secret_key() { return secret_key; }
    }

    /**
     * A value per store.
     */
    public static class Store {
        private final String google;
        private final String one;

        /**
         * Either store's value may be null on its own.
         */
        Store(JSONObject o) {
            google = str(o, "google");
            one = str(o, "one");
        }

        public String google() { return google; }

        public String one() { return one; }
    }

    public static class Itemlist {
        /**
         * Never null: each list stays empty when its array is missing.
         */
        private final List<Google> google = new ArrayList<>();
        private final List<One> one = new ArrayList<>();

        Itemlist(JSONObject o) {
            List<JSONObject> items = list(o, "google");
            if (items != null) {
                for (JSONObject item : items) {
                    google.add(new Google(item));
                }
            }
            items = list(o, "one");
            if (items != null) {
                for (JSONObject item : items) {
                    one.add(new One(item));
                }
            }
        }

        public List<Google> google() { return google; }

        public List<One> one() { return one; }
    }

    public static class Google {
        private final String store_item_id;

        Google(JSONObject o) { store_item_id = str(o, "store_item_id"); }

        public String store_item_id() { return store_item_id; }
    }

    public static class One {
        private final String store_item_id;

        One(JSONObject o) { store_item_id = str(o, "store_item_id"); }

        public String store_item_id() { return store_item_id; }
    }

    public static class Config {
        private final String key;
        private final String value;

        Config(JSONObject o) {
            key = str(o, "key");
            value = str(o, "value");
        }

        public String key() { return key; }

        public String value() { return value; }
    }

    public static class Message {
        private final String lang;
        private final String value;

        Message(JSONObject o) {
            lang = str(o, "lang");
            value = str(o, "value");
        }

        public String lang() { return lang; }

        public String value() { return value; }
    }

    public static class Maintenance {
        private final Store store;
        private final List<Message> message = new ArrayList<>();
        private final String url;

        /**
         * The same shape as CheckAppStatusQuery.MaintenanceApp, whose list is likewise never null.
         */
        Maintenance(JSONObject o) {
            store = obj(o, "store") == null ? null : new Store(obj(o, "store"));
            List<JSONObject> items = list(o, "message");
            if (items != null) {
                for (JSONObject item : items) {
                    message.add(new Message(item));
                }
            }
            url = str(o, "url");
        }

        public Store store() { return store; }

        public List<Message> message() { return message; }

        public String url() { return url; }
    }

    public static class Update {
        private final String store_id;
        private final String version;
        /**
         * Kept as a string; a numeric value from the server is converted by str.
         */
        private final String version_code;

        Update(JSONObject o) {
            store_id = str(o, "store_id");
            version = str(o, "version");
            version_code = str(o, "version_code");
        }

        public String store_id() { return store_id; }

        public String version() { return version; }

        public String version_code() { return version_code; }
    }
}
