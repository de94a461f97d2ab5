/*
 * Holds the signOut mutation text. The reply is a single flag, read from signOut into a Boolean
 * that may be null.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * signOut(projectId, memberId, store).
 */
public class SignOutMutation {
    static final String QUERY = "mutation signOut($projectId: String!, $memberId: String!, $store: String!) { signOut(projectId: $projectId, memberId: $memberId, store: $store) }";

    public static class Data {
        private final Boolean signOut;

        public Data(JSONObject data) { signOut = InitializeQuery.bool(data, "signOut"); }

        public Boolean signOut() { return signOut; }
    }
}
