// Stand-in for Google Sign-In's account: id and display name derived from the account name.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String email;
    final Set<String> scopes;

    GoogleSignInAccount(String email, Collection<String> scopes) {
        this.email = email;
        this.scopes = new HashSet<>(scopes);
    }

    public String getId() {
        return String.valueOf(UUID.nameUUIDFromBytes(email.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
    }

    public String getDisplayName() {
        return email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
    }

    public String getEmail() {
        return email;
    }

    /** No photo: the sign-in screen gives none. */
    public Uri getPhotoUrl() {
        return null;
    }
}
