/*
 * Holds the deleteLinking mutation text, which sends $linkedId, and reads the deleted linking's id
 * and provider into a LinkingsQuery.Node, or null.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * deleteLinking(projectId, linkingId): the deleted linking, or null.
 */
public class DeleteLinkingMutation {
    static final String QUERY = "mutation deleteLinking($projectId: String!, $linkedId: String!) { deleteLinking(projectId: $projectId, linkedId: $linkedId) { id provider } }";

    public static class Data {
        private final LinkingsQuery.Node deleteLinking;

        public Data(JSONObject data) {
            JSONObject o = InitializeQuery.obj(data, "deleteLinking");
            deleteLinking = o == null ? null : new LinkingsQuery.Node(o);
        }

        public LinkingsQuery.Node deleteLinking() { return deleteLinking; }
    }
}
