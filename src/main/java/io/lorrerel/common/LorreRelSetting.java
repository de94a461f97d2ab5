/*
 * Holds the signed-in member's session values in plain fields: member id, session token, push
 * token, linked accounts, a JSON config and three push switches. It does no saving, checking or
 * locking of its own. Each getter returns the value last set, or null before any set. The three
 * push switches start true, so a member whose settings are never loaded counts as opted in to all
 * of them.
 */
package io.lorrerel.common;

import org.json.JSONObject;

import java.util.List;

/**
 * In-memory state of the signed-in session.
 */
public class LorreRelSetting {
    private String memberId;
    private String token;
    private String pushToken;
    /**
     * The list reference is stored as given and not copied, so later changes a caller makes to
     * that list show here too.
     */
    private List<LinkingsQuery.Edge> linkings;
    private JSONObject config;
    private boolean pushEnable = true;
    private boolean nightPushEnable = true;
    private boolean adPushEnable = true;

    public String getMemberId() { return memberId; }

    public void setMemberId(String memberId) { this.memberId = memberId; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public String getPushToken() { return pushToken; }

    public void setPushToken(String pushToken) { this.pushToken = pushToken; }

    public List<LinkingsQuery.Edge> getLinkings() { return linkings; }

    public void setLinkings(List<LinkingsQuery.Edge> linkings) { this.linkings = linkings; }

    public JSONObject getConfig() { return config; }

    public void setConfig(JSONObject config) { this.config = config; }

    public boolean isPushEnable() { return pushEnable; }

    public void setPushEnable(boolean pushEnable) { this.pushEnable = pushEnable; }

    public boolean isNightPushEnable() { return nightPushEnable; }

    public void setNightPushEnable(boolean nightPushEnable) { this.nightPushEnable = nightPushEnable; }

    public boolean isAdPushEnable() { return adPushEnable; }

    public void setAdPushEnable(boolean adPushEnable) { this.adPushEnable = adPushEnable; }
}
