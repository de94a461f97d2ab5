// Stand-in for Google Sign-In (play-services-auth): the device keeps one signed-in account. The
// sign-in screen answers the sign-in intent with the chosen account name
// (AccountManager.KEY_ACCOUNT_NAME); an answer without one fails with status 12500.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public final class GoogleSignIn {
    static final String EXTRA_SCOPES = "scopes";
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Gives only what this process stored in the static field, so the account is gone after a
     * restart; the real method returns the stored sign-in across restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) return false;
        for (Scope scope : scopes) {
            if (!account.scopes.contains(scope.getScopeUri())) return false;
        }
        return true;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (TextUtils.isEmpty(email)) {
            return Tasks.forException(new ApiException(new Status(12500, "sign in failed")));
        }
        ArrayList<String> scopes = data.getStringArrayListExtra(EXTRA_SCOPES);
        if (lastAccount != null && lastAccount.getEmail().equals(email)) {
            if (scopes != null) lastAccount.scopes.addAll(scopes);
        } else {
            lastAccount = new GoogleSignInAccount(email, scopes == null ? new ArrayList<String>() : scopes);
        }
        return Tasks.forResult(lastAccount);
    }
}
