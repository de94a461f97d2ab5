/*
 * Robolectric tests for LorreRelChannel account operations after ChannelTestBase.ready(): logout,
 * deleteMember, createLinking and deleteLinking. The helpers start an operation, answer its
 * sign-in screen when there is one, and wait for the listener. Results are checked against the
 * sdk's signed-in state, the guest member id stored in shared preferences, the channel's last
 * login type and linked list, and the members and linkings held by the test server.
 */
package io.lorrerel.channel;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;

import io.lorrerel.common.LorreRelSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LorreRelChannelAccountTest extends ChannelTestBase {

    /**
     * Reads the guest member id saved in the name_gamepotcommon preferences, or "" when none is
     * saved.
     */
    private String storedGuest() {
        return LorreRelSharedPref.get(activity, "name_gamepotcommon", "key_guestmemberid", "");
    }

    /**
     * createLinking opens the channel's sign-in screen, so the screen is answered before waiting
     * on the listener.
     */
    private Login createLinking(LorreRelChannelType type, int resultCode, String account) throws InterruptedException {
        Login login = new Login();
        channel.createLinking(activity, type, login);
        answer(resultCode, account);
        return await(login);
    }

    /**
     * deleteLinking shows no screen, so it is only awaited.
     */
    private Result deleteLinking(LorreRelChannelType type) throws InterruptedException {
        Result result = new Result();
        channel.deleteLinking(activity, type, result);
        return await(result);
    }

    @Test
    public void guestLogoutThenDeleteMember() throws Exception {
        ready();
        String member = login(LorreRelChannelType.GUEST, 0, null).user().getMemberid();
        Result logout = new Result();
        channel.logout(activity, logout);
        assertEquals("success", await(logout).event);
        assertFalse(sdk.isSigned());

        // After logout, a new guest login returns the same member, because the stored guest id is
        // still present.
        assertEquals(member, login(LorreRelChannelType.GUEST, 0, null).user().getMemberid());
        Result delete = new Result();
        channel.deleteMember(activity, delete);
        // Deleting the member empties the server's members, clears the stored guest id and resets
        // the last login type to NONE.
        assertEquals("success", await(delete).event);
        assertTrue(server.members.isEmpty());
        assertEquals("", storedGuest());
        assertEquals(LorreRelChannelType.NONE, channel.getLastLoginType());
    }

    @Test
    public void socialDeleteMemberSignsTheChannelOutFirst() throws Exception {
        ready();
        // The FACEBOOK login creates an access token, which deleteMember clears along with the
        // member.
        login(LorreRelChannelType.FACEBOOK, RESULT_OK, "lee@example.com");
        assertTrue(AccessToken.getCurrentAccessToken() != null);
        Result delete = new Result();
        channel.deleteMember(activity, delete);
        assertEquals("success", await(delete).event);
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(server.members.isEmpty());
        assertFalse(sdk.isSigned());
    }

    @Test
    public void createLinkingFromGuest() throws Exception {
        ready();
        String member = login(LorreRelChannelType.GUEST, 0, null).user().getMemberid();
        // A guest login stores its member id as the guest id, and the linked list starts empty.
        assertEquals(member, storedGuest());
        assertEquals("[]", channel.getLinkedList().toString());

        assertEquals("cancel", createLinking(LorreRelChannelType.GOOGLE, RESULT_CANCELED, null).event);
        // Linking keeps the guest's member id and current token, makes GOOGLE the last login type,
        // and clears the stored guest id.
        Login linked = createLinking(LorreRelChannelType.GOOGLE, RESULT_OK, "kim@example.com");
        assertEquals("success", linked.event);
        assertEquals(member, linked.user().getMemberid());
        assertEquals(sdk.getToken(), linked.user().getToken());
        assertEquals(LorreRelChannelType.GOOGLE, channel.getLastLoginType());
        assertEquals("", storedGuest());
        assertTrue(channel.isLinked(LorreRelChannelType.GOOGLE));
        assertFalse(channel.isLinked(LorreRelChannelType.FACEBOOK));
        assertEquals("[{\"provider\":\"google\"}]", channel.getLinkedList().toString());
    }

    @Test
    public void createLinkingOfAnAccountLinkedElsewhereFailsAndSignsTheChannelOut() throws Exception {
        ready();
        // The account first becomes a member in its own right through a FACEBOOK login, so linking
        // it to a later guest is refused.
        login(LorreRelChannelType.FACEBOOK, RESULT_OK, "lee@example.com");
        Result logout = new Result();
        channel.logout(activity, logout);
        await(logout);

        login(LorreRelChannelType.GUEST, 0, null);
        Login linked = createLinking(LorreRelChannelType.FACEBOOK, RESULT_OK, "lee@example.com");
        // The refused link signs FACEBOOK out and leaves GUEST as the last login type.
        assertEquals("failure", linked.event);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(LorreRelChannelType.GUEST, channel.getLastLoginType());
    }

    @Test
    public void deleteLinkingRules() throws Exception {
        ready();
        login(LorreRelChannelType.GUEST, 0, null);
        // Deleting a GOOGLE link while the member is only a guest gives code 2005.
        assertEquals(2005, deleteLinking(LorreRelChannelType.GOOGLE).error.getCode());

        createLinking(LorreRelChannelType.GOOGLE, RESULT_OK, "kim@example.com");
        // After two links, FACEBOOK, the later one, is the last login type.
        createLinking(LorreRelChannelType.FACEBOOK, RESULT_OK, "kim@example.com");
        assertEquals(LorreRelChannelType.FACEBOOK, channel.getLastLoginType());
        assertEquals(2005, deleteLinking(LorreRelChannelType.GUEST).error.getCode());
        // With links in place, deleting GUEST gives 2005, and deleting the unlinked NAVER gives
        // 2006.
        assertEquals(2006, deleteLinking(LorreRelChannelType.NAVER).error.getCode());

        // Removing the FACEBOOK link also clears its access token.
        assertEquals("success", deleteLinking(LorreRelChannelType.FACEBOOK).event);
        assertFalse(channel.isLinked(LorreRelChannelType.FACEBOOK));
        assertNull(AccessToken.getCurrentAccessToken());
        // the remaining link becomes the last login type
        assertEquals(LorreRelChannelType.GOOGLE, channel.getLastLoginType());

        // the last link is answered too
        assertEquals("success", deleteLinking(LorreRelChannelType.GOOGLE).event);
        assertTrue(server.linkings.isEmpty());
    }
}
