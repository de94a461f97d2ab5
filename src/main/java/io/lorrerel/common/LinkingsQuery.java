/*
 * Holds the linkings query text and parses its edge list, each edge wrapping one Node with id and
 * provider. The mutations that create and delete a linking reuse Node.
 */
package io.lorrerel.common;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * linkings: the signed-in member's linked accounts.
 */
public class LinkingsQuery {
    /**
     * Takes no variables.
     */
    static final String QUERY = "query linkings { linkings { edges { node { id provider } } } }";

    public static class Data {
        private final Linkings linkings;

        public Data(JSONObject data) {
            JSONObject o = InitializeQuery.obj(data, "linkings");
            linkings = o == null ? null : new Linkings(o);
        }

        public Linkings linkings() { return linkings; }
    }

    public static class Linkings {
        /**
         * Never null: it stays empty when "edges" is missing or not an array.
         */
        private final List<Edge> edges = new ArrayList<>();

        Linkings(JSONObject o) {
            List<JSONObject> items = InitializeQuery.list(o, "edges");
            if (items != null) {
                for (JSONObject item : items) {
                    edges.add(new Edge(item));
                }
            }
        }

        public List<Edge> edges() { return edges; }
    }

    public static class Edge {
        private final Node node;

        Edge(JSONObject o) {
            // Null for an edge without a node object, including a null list entry.
            node = InitializeQuery.obj(o, "node") == null ? null : new Node(InitializeQuery.obj(o, "node"));
        }

        public Node node() { return node; }
    }

    public static class Node {
        private final String id;
        private final String provider;

        /**
         * Either field is null when absent or JSON null.
         */
        Node(JSONObject o) {
            id = InitializeQuery.str(o, "id");
            provider = InitializeQuery.str(o, "provider");
        }

        /** A global id. */
        public String id() { return id; }

        public String provider() { return provider; }
    }
}
