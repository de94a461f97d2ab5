/*
 * Holds the setMember mutation text and wraps its JSON reply. Every variable except projectId is
 * optional, so one call can send device info, the ad id or the push settings on their own. Data
 * reads setMember and then its member, reusing SignInMutation.Member for the push, night and ad
 * flags. A missing object at either level leaves null.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * setMember: device info, ad id or push settings of the signed-in member.
 */
public class SetMemberMutation {
    static final String QUERY = "mutation setMember($projectId: String!, $os: String, $network: String, $osVersion: String, $model: String,"
            + " $adid: String, $pushToken: String, $push: Boolean, $night: Boolean, $ad: Boolean) {"
            + " setMember(projectId: $projectId, os: $os, network: $network, osVersion: $osVersion, model: $model, adid: $adid,"
            + " pushToken: $pushToken, push: $push, night: $night, ad: $ad) { member { push night ad } } }";

    public static class Data {
        private final SetMember setMember;

        public Data(JSONObject data) {
            JSONObject o = InitializeQuery.obj(data, "setMember");
            setMember = o == null ? null : new SetMember(o);
        }

        public SetMember setMember() { return setMember; }
    }

    public static class SetMember {
        private final SignInMutation.Member member;

        SetMember(JSONObject o) {
            // Looks member up twice. An absent member gives null rather than an empty Member.
            member = InitializeQuery.obj(o, "member") == null ? null : new SignInMutation.Member(InitializeQuery.obj(o, "member"));
        }

        public SignInMutation.Member member() { return member; }
    }
}
