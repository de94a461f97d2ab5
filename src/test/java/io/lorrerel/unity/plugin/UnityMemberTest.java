/*
 * Checks member calls from Unity: guest login, logout and deletion, Google and Facebook sign-in,
 * maintenance and update notices at login, and linking. Each sign-in screen is started for a
 * result and answered by answer, which hands the account name back through the activity's
 * onActivityResult. The Facebook CallbackManager then treats a cancel as a cancel, an OK with no
 * account as an error, and any other answer as a success.
 */
package io.lorrerel.unity.plugin;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import io.lorrerel.unity.plugin.LorreRelUnityPlugin.SDK;

@RunWith(RobolectricTestRunner.class)
public class UnityMemberTest extends UnityBridgeTestBase {

    /** Answers the sign-in screen started last, through the Unity activity's onActivityResult. */
    private void answer(int resultCode, String account) {
        // Takes the next screen started for a result and returns its own intent, with the account
        // name added when one is given, so the activity sees the request code that screen was
        // started with.
        ShadowActivity.IntentForResult started = shadowOf(unity).getNextStartedActivityForResult();
        Intent data = new Intent(started.intent);
        if (account != null) data.putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        shadowOf(unity).receiveResult(started.intent, resultCode, data);
    }

    private JSONObject login(String type, int resultCode, String account) throws Exception {
        SDK.login(type);
        answer(resultCode, account);
        return new JSONObject(message("onLoginSuccess"));
    }

    @Test
    public void guestLoginLogoutAndDelete() throws Exception {
        // With nobody logged in, the last login type is NONE and deleting a member fails with code
        // 4.
        assertEquals("NONE", SDK.getLastLoginType());
        SDK.deleteMember();
        assertEquals(4, new JSONObject(message("onDeleteMemberFailure")).getInt("code"));

        SDK.login("GUEST");
        JSONObject user = new JSONObject(message("onLoginSuccess"));
        assertEquals(sdk.getMemberId(), user.getString("memberid"));
        assertEquals(sdk.getToken(), user.getString("token"));
        assertEquals("GUEST", SDK.getLastLoginType());

        // Logging in as guest again after logout gives back the same memberid.
        SDK.logout();
        message("onLogoutSuccess");
        assertFalse(sdk.isSigned());
        SDK.login("GUEST");
        assertEquals(user.getString("memberid"), new JSONObject(message("onLoginSuccess")).getString("memberid"));

        SDK.deleteMember();
        message("onDeleteMemberSuccess");
        // Deleting the member also removes it from the server.
        assertTrue(server.members.isEmpty());
    }

    @Test
    public void googleAndFacebookLogins() throws Exception {
        // The email in the answer is the account name that the screen returned.
        JSONObject google = login("GOOGLE", RESULT_OK, "kim@example.com");
        assertEquals("kim@example.com", google.getString("email"));
        assertEquals(sdk.getMemberId(), google.getString("memberid"));
        assertEquals("GOOGLE", SDK.getLastLoginType());
        SDK.logout();
        message("onLogoutSuccess");

        SDK.login("FACEBOOK");
        // A cancelled screen gives onLoginCancel, and an OK with no account becomes an error,
        // answered as onLoginFailure with code 2003.
        answer(RESULT_CANCELED, null);
        message("onLoginCancel");
        SDK.login("FACEBOOK");
        answer(RESULT_OK, null);
        assertEquals(2003, new JSONObject(message("onLoginFailure")).getInt("code"));
        assertEquals("lee", login("FACEBOOK", RESULT_OK, "lee@example.com").getString("name"));
        assertEquals("FACEBOOK", SDK.getLastLoginType());
        SDK.logout();
        message("onLogoutSuccess");
    }

    @Test
    public void loginTellsOfMaintenanceAndUpdate() throws Exception {
        // Maintenance on the google store blocks login, and language index 1 makes the English
        // message the one that is sent.
        server.maintenance.put("google", "1");
        server.maintenanceMessages.put("en", "Down for maintenance");
        SDK.setLanguage(1);
        SDK.login("GUEST");
        assertEquals("Down for maintenance", new JSONObject(message("onMainternance")).getString("message"));

        server.maintenance.clear();
        // A newer version on the google store gives onNeedUpdate with its version code, 999, as a
        // number.
        server.updateStore = "google";
        server.updateVersion = "9.0";
        server.updateVersionCode = "999";
        SDK.login("GUEST");
        assertEquals(999, new JSONObject(message("onNeedUpdate")).getInt("updateAppVersionCode"));
    }

    @Test
    public void linkingFromGuest() throws Exception {
        SDK.login("GUEST");
        message("onLoginSuccess");
        assertEquals("[]", SDK.getLinkedList());

        // Linking Facebook from a guest keeps the same memberid. isLinked turns true only later,
        // hence the await, and the list names the provider in lower case.
        SDK.createLinking("FACEBOOK");
        answer(RESULT_CANCELED, null);
        message("onCreateLinkingCancel");
        SDK.createLinking("FACEBOOK");
        answer(RESULT_OK, "lee@example.com");
        assertEquals(sdk.getMemberId(), new JSONObject(message("onCreateLinkingSuccess")).getString("memberid"));
        await(() -> SDK.isLinked("FACEBOOK"));
        assertEquals("[{\"provider\":\"facebook\"}]", SDK.getLinkedList());

        // Unlinking GUEST fails with 2005, while unlinking Facebook succeeds and clears isLinked.
        SDK.deleteLinking("GUEST");
        assertEquals(2005, new JSONObject(message("onDeleteLinkingFailure")).getInt("code"));
        SDK.deleteLinking("FACEBOOK");
        message("onDeleteLinkingSuccess");
        assertFalse(SDK.isLinked("FACEBOOK"));
        SDK.logout();
        message("onLogoutSuccess");
    }
}
