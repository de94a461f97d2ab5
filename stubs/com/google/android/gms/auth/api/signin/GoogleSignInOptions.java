// Stand-in for Google Sign-In's options: the scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions("profile", "email");
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions("games_lite");

    final Set<String> scopes;

    private GoogleSignInOptions(String... scopes) {
        this.scopes = new HashSet<>(Arrays.asList(scopes));
    }

    /**
     * Only copies the given options' scopes; the real Builder also offers requestEmail and
     * requestScopes.
     */
    public static final class Builder {
        private final Set<String> scopes;

        public Builder(GoogleSignInOptions options) {
            scopes = new HashSet<>(options.scopes);
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes.toArray(new String[0]));
        }
    }
}
