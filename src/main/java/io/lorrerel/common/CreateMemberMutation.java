/*
 * Holds the createMember mutation text and reads the created member's id. Member, a single id
 * holder, is also used by the purchase and linking-by-user results.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * createMember(projectId, store): a new member; its id is a global id.
 */
public class CreateMemberMutation {
    static final String QUERY = "mutation createMember($projectId: String!, $store: String!) { createMember(projectId: $projectId, store: $store) { member { id } } }";

    public static class Data {
        private final CreateMember createMember;

        public Data(JSONObject data) {
            JSONObject o = InitializeQuery.obj(data, "createMember");
            createMember = o == null ? null : new CreateMember(o);
        }

        public CreateMember createMember() { return createMember; }
    }

    public static class CreateMember {
        private final Member member;

        CreateMember(JSONObject o) {
            // Null when "member" is missing, even if "createMember" itself is present.
            member = InitializeQuery.obj(o, "member") == null ? null : new Member(InitializeQuery.obj(o, "member"));
        }

        public Member member() { return member; }
    }

    public static class Member {
        private final String id;

        /**
         * Null when "id" is absent or JSON null; a numeric id is read as its string form.
         */
        Member(JSONObject o) { id = InitializeQuery.str(o, "id"); }

        public String id() { return id; }
    }
}
