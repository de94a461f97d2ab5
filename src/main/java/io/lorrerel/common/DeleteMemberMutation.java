/*
 * Holds the deleteMember mutation text, whose result is a scalar with no selection set.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * deleteMember(projectId, memberId, store).
 */
public class DeleteMemberMutation {
    static final String QUERY = "mutation deleteMember($projectId: String!, $memberId: String!, $store: String!) { deleteMember(projectId: $projectId, memberId: $memberId, store: $store) }";

    public static class Data {
        private final Boolean deleteMember;

        /**
         * Null when the key is absent or JSON null, otherwise read with optBoolean.
         */
        public Data(JSONObject data) { deleteMember = InitializeQuery.bool(data, "deleteMember"); }

        public Boolean deleteMember() { return deleteMember; }
    }
}
