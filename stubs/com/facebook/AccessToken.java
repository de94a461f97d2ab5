// Stand-in for the Facebook SDK's access token: the one of the current login, null when logged out.
package com.facebook;

import java.util.UUID;

public class AccessToken {
    private static AccessToken current;

    private final String token = UUID.randomUUID().toString();
    private final String userId;
    final String accountName;

    AccessToken(String accountName) {
        this.accountName = accountName;
        this.userId = String.valueOf(UUID.nameUUIDFromBytes(("fb:" + accountName).getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() { return token; }

    public String getUserId() { return userId; }
}
