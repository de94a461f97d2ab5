/*
 * Robolectric tests for LorreRelChannel.login across GUEST, GOOGLE, FACEBOOK and NAVER, built on
 * ChannelTestBase. A social login passes through the channel's sign-in screen, answered with an
 * account, no account or a cancel, and then through the member login against the test server. The
 * tests check the user info against the sdk's member id and token, the last login type, and reuse
 * of an existing member on a later login. They also check error codes for failed sign-ins, for a
 * missing network and for a setup that is not ready, and the need-update callback from a status
 * check.
 */
package io.lorrerel.channel;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import io.lorrerel.common.LorreRelAppStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LorreRelChannelLoginTest extends ChannelTestBase {

    @Test
    public void guestLoginGivesMemberAndToken() throws Exception {
        ready();
        // A guest login shows no screen, and the user carries the sdk's member id and a non-empty
        // token.
        Login login = login(LorreRelChannelType.GUEST, 0, null);
        assertEquals("success", login.event);
        assertEquals(sdk.getMemberId(), login.user().getMemberid());
        assertEquals(sdk.getToken(), login.user().getToken());
        assertFalse(login.user().getToken().isEmpty());
        assertEquals(LorreRelChannelType.GUEST, channel.getLastLoginType());
    }

    @Test
    public void googleLoginLinksANewUserThenFindsItAgain() throws Exception {
        ready();
        // The first GOOGLE login creates one member. The email is the answered account, and the
        // name is the part before the "@".
        Login first = login(LorreRelChannelType.GOOGLE, RESULT_OK, "kim@example.com");
        assertEquals("success", first.event);
        assertEquals("kim", first.user().getName());
        assertEquals("kim@example.com", first.user().getEmail());
        assertEquals(sdk.getMemberId(), first.user().getMemberid());
        assertEquals(LorreRelChannelType.GOOGLE, channel.getLastLoginType());
        assertEquals(1, server.members.size());

        Result logout = new Result();
        channel.logout(activity, logout);
        assertEquals("success", await(logout).event);
        assertFalse(sdk.isSigned());

        // the channel was signed out too, so its sign-in screen shows again
        Login again = login(LorreRelChannelType.GOOGLE, RESULT_OK, "kim@example.com");
        // The same account maps back to the same member and user id, and no second member is
        // created.
        assertEquals(first.user().getMemberid(), again.user().getMemberid());
        assertEquals(first.user().getUserId(), again.user().getUserId());
        assertEquals(1, server.members.size());
    }

    @Test
    public void facebookLoginReadsTheProfileAndSkipsTheScreenWhenSignedIn() throws Exception {
        ready();
        Login login = login(LorreRelChannelType.FACEBOOK, RESULT_OK, "lee@example.com");
        assertEquals("success", login.event);
        assertEquals("lee", login.user().getName());
        // The profile url is filled in, and the server's linkings hold this user id.
        assertFalse(login.user().getProfileUrl().isEmpty());
        assertTrue(server.linkings.toString().contains(login.user().getUserId()));

        // still signed in to Facebook: no screen, the same member
        Login again = new Login();
        channel.login(activity, LorreRelChannelType.FACEBOOK, again);
        assertEquals(login.user().getMemberid(), await(again).user().getMemberid());
        // Nothing waits in the started-for-result queue, so no sign-in screen was shown.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledAndFailedChannelSignIns() throws Exception {
        ready();
        assertEquals("cancel", login(LorreRelChannelType.GOOGLE, RESULT_CANCELED, null).event);
        assertEquals("cancel", login(LorreRelChannelType.FACEBOOK, RESULT_CANCELED, null).event);
        assertEquals("cancel", login(LorreRelChannelType.NAVER, RESULT_CANCELED, null).event);

        // RESULT_OK with no account is a sign-in failure with code 2003. For GOOGLE the message is
        // "12500".
        Login google = login(LorreRelChannelType.GOOGLE, RESULT_OK, null);
        assertEquals(2003, google.error.getCode());
        assertEquals("12500", google.error.getMessage());
        assertEquals(2003, login(LorreRelChannelType.FACEBOOK, RESULT_OK, null).error.getCode());
        assertEquals(2003, login(LorreRelChannelType.NAVER, RESULT_OK, null).error.getCode());
        // None of these failures signs the SDK in or creates a member.
        assertFalse(sdk.isSigned());
        assertTrue(server.members.isEmpty());
    }

    @Test
    public void naverLoginAndActivityResultsOfOtherChannelsIgnored() throws Exception {
        ready();
        Login login = new Login();
        channel.login(activity, LorreRelChannelType.NAVER, login);
        // a result for another request reaches every channel and completes nothing
        channel.onActivityResult(activity, 12345, RESULT_OK, null);
        // The null-data result left the pending NAVER login open, and answering its own screen
        // finishes it.
        answer(RESULT_OK, "park@example.com");
        assertEquals("park", await(login).user().getName());
        assertEquals(LorreRelChannelType.NAVER, channel.getLastLoginType());
    }

    @Test
    public void loginAfterAStatusCheckThatNeedsAnUpdate() throws Exception {
        // The server is set to report a newer store version before setup, so the login's status
        // check calls onNeedUpdate.
        server.updateStore = "google";
        server.updateVersion = "9.0";
        server.updateVersionCode = "999";
        ready();
        // The one-element array lets the anonymous listener store the status it receives.
        final LorreRelAppStatus[] status = new LorreRelAppStatus[1];
        LorreRelAppStatusChannelListener<LorreRelUserInfo> listener = new LorreRelAppStatusChannelListener<LorreRelUserInfo>() {
            public void onNeedUpdate(LorreRelAppStatus s) { status[0] = s; }
            public void onMainternance(LorreRelAppStatus s) { }
            public void onCancel() { }
            public void onSuccess(LorreRelUserInfo data) { }
            public void onFailure(io.lorrerel.common.LorreRelError error) { }
        };
        channel.login(activity, LorreRelChannelType.GUEST, listener);
        await(() -> status[0] != null);
        // The SDK is already signed in by the time the update status arrives.
        assertTrue(sdk.isSigned());
    }

    @Test
    public void noNetworkNotSetUpAndUnknownChannel() throws Exception {
        ready();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, both login and logout answer 3001.
        shadowOf(cm).setActiveNetworkInfo(null);
        Login offline = new Login();
        channel.login(activity, LorreRelChannelType.GUEST, offline);
        assertEquals(3001, await(offline).error.getCode());
        Result logout = new Result();
        channel.logout(activity, logout);
        assertEquals(3001, await(logout).error.getCode());
        // Restoring the saved network info brings the rest of the test back online.
        shadowOf(cm).setActiveNetworkInfo(online);

        // After onDestroy no channel is registered, so a GOOGLE login throws an
        // IllegalStateException naming the type.
        channel.onDestroy();
        try {
            login(LorreRelChannelType.GOOGLE, RESULT_OK, "kim@example.com");
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("GOOGLE"));
        }

        // A setup with a different project id leaves login and deleteMember answering code 1, not
        // success.
        server.projectId = "other";
        sdk.setup(activity);
        Login notReady = new Login();
        channel.login(activity, LorreRelChannelType.GUEST, notReady);
        assertEquals(1, await(notReady).error.getCode());
        Result delete = new Result();
        channel.deleteMember(activity, delete);
        assertEquals(1, await(delete).error.getCode());
        assertNotEquals("success", notReady.event);
    }
}
