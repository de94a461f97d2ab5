// Stand-in for Google Sign-In's client: the sign-in intent carries the requested scopes.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, new ArrayList<>(options.scopes));
    }

    public Task<Void> signOut() {
        // Only the in-memory account is cleared; real sign-out also clears stored state.
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }
}
