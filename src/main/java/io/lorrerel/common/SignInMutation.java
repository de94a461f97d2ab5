/*
 * Holds the signIn mutation text and turns its reply into nested read-only objects: Data wraps
 * signIn, and signIn holds the token and a Member. Each level is null when its JSON object is
 * missing, so callers must check signIn() and member() before using them. Member is also used for
 * SetMemberMutation's reply.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * signIn(projectId, memberId, store): the session token and the member's push settings.
 */
public class SignInMutation {
    static final String QUERY = "mutation signIn($projectId: String!, $memberId: String!, $store: String!) { signIn(projectId: $projectId, memberId: $memberId, store: $store) { token member { push night ad } } }";

    public static class Data {
        private final SignIn signIn;

        public Data(JSONObject data) {
            JSONObject o = InitializeQuery.obj(data, "signIn");
            signIn = o == null ? null : new SignIn(o);
        }

        public SignIn signIn() { return signIn; }
    }

    public static class SignIn {
        private final String token;
        private final Member member;

        SignIn(JSONObject o) {
            token = InitializeQuery.str(o, "token");
            member = InitializeQuery.obj(o, "member") == null ? null : new Member(InitializeQuery.obj(o, "member"));
        }

        public String token() { return token; }

        public Member member() { return member; }
    }

    public static class Member {
        /**
         * Boxed Boolean fields can hold null. Callers that unbox them into boolean need a null
         * check first.
         */
        private final Boolean push;
        private final Boolean night;
        private final Boolean ad;

        Member(JSONObject o) {
            push = InitializeQuery.bool(o, "push");
            night = InitializeQuery.bool(o, "night");
            ad = InitializeQuery.bool(o, "ad");
        }

        public Boolean push() { return push; }

        public Boolean night() { return night; }

        public Boolean ad() { return ad; }
    }
}
