/*
 * Holds the linkingByUser query text and reads the id of the member a linked account belongs to.
 * Both the outer object and member_id may be null.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * linkingByUser(projectId, linkedId, provider): the member a linked account belongs to, or null.
 */
public class LinkingByUserQuery {
    static final String QUERY = "query linkingByUser($projectId: String!, $linkedId: String!, $provider: String!) { linkingByUser(projectId: $projectId, linkedId: $linkedId, provider: $provider) { member_id { id } } }";

    public static class Data {
        private final LinkingByUser linkingByUser;

        public Data(JSONObject data) {
            JSONObject o = InitializeQuery.obj(data, "linkingByUser");
            linkingByUser = o == null ? null : new LinkingByUser(o);
        }

        public LinkingByUser linkingByUser() { return linkingByUser; }
    }

    public static class LinkingByUser {
        private final CreateMemberMutation.Member member_id;

        LinkingByUser(JSONObject o) {
            // Null when "member_id" is missing, even if "linkingByUser" is present.
            member_id = InitializeQuery.obj(o, "member_id") == null ? null : new CreateMemberMutation.Member(InitializeQuery.obj(o, "member_id"));
        }

        public CreateMemberMutation.Member member_id() { return member_id; }
    }
}
