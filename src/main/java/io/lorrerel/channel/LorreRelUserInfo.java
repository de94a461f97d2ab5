/*
 * Holds a signed-in user's profile as non-null strings that start empty, and renders it as a JSON
 * string or a readable string. The four-argument constructor fills userid, name, profileUrl and
 * email from a channel's result. memberid and token are set only later, through their setters.
 * toJSONString and toString both emit every field, the token included.
 */
package io.lorrerel.channel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import io.lorrerel.common.LorreRelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그인 유저 정보.
 */
public class LorreRelUserInfo {
    private String memberid = "";
    private String userid = "";
    private String name = "";
    private String profileUrl = "";
    private String token = "";
    private String email = "";

    public LorreRelUserInfo() {
    }

    /**
     * Null or empty arguments are skipped, so that field keeps its empty default. For example,
     * passing null for email leaves getEmail returning an empty string, not null.
     */
    public LorreRelUserInfo(String userId, String name, String profileUrl, String email) {
        if(!TextUtils.isEmpty(userId)) this.userid = userId;
        if(!TextUtils.isEmpty(name)) this.name = name;
        if(!TextUtils.isEmpty(profileUrl)) this.profileUrl = profileUrl;
        if(!TextUtils.isEmpty(email)) this.email = email;
    }

    @NonNull
    public String getMemberid() {
        return memberid;
    }

    /**
     * Assigns the value as given. Unlike the constructor, it does no empty check.
     */
    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    /**
     * 채널별 사용자 고유번호
     * - facebook : fbuid
     * - googlesignin : googleaccountid
     */
    @Nullable public String getUserId() { return userid; }

    @Nullable public String getName() {
        return name;
    }

    @Nullable public String getProfileUrl() {
        return profileUrl;
    }

    @NonNull public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Nullable public String getEmail() {
        return email;
    }

    /**
     * Builds an object with the keys memberid, userid, name, profileUrl, token and email. If a put
     * throws JSONException, the error is logged and the fields added so far are still returned.
     */
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("memberid", memberid);
            jo.put("userid", userid);
            jo.put("name", name);
            jo.put("profileUrl", profileUrl);
            jo.put("token", token);
            jo.put("email", email);
        }catch (JSONException e) {
            LorreRelLog.e("userinfo toJSONString fail!", e);
        }
        return jo.toString();
    }

    @Override
    public String toString() {
        return "userinfo{" +
                "memberid='" + memberid + '\'' +
                ", userid='" + userid + '\'' +
                ", name='" + name + '\'' +
                ", profileUrl='" + profileUrl + '\'' +
                ", token='" + token + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
