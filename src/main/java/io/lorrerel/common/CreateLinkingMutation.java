/*
 * Holds the createLinking mutation text and reads its id and provider into a LinkingsQuery.Node.
 * The accessor is null when "createLinking" is missing or not an object.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * createLinking(projectId, memberId, linkedId, data, provider): the new linking, or null.
 */
public class CreateLinkingMutation {
    /**
     * $data is the only optional variable; the other four must be given.
     */
    static final String QUERY = "mutation createLinking($projectId: String!, $memberId: String!, $linkedId: String!, $data: String, $provider: String!) { createLinking(projectId: $projectId, memberId: $memberId, linkedId: $linkedId, data: $data, provider: $provider) { id provider } }";

    public static class Data {
        private final LinkingsQuery.Node createLinking;

        public Data(JSONObject data) {
            JSONObject o = InitializeQuery.obj(data, "createLinking");
            createLinking = o == null ? null : new LinkingsQuery.Node(o);
        }

        public LinkingsQuery.Node createLinking() { return createLinking; }
    }
}
