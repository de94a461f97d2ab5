/*
 * Covers member flows: guest creation and reuse, replacement of a guest id the server rejects,
 * member deletion, sign-in by an external user id, and adding and removing linkings. The guest id
 * lives in the "name_gamepotcommon" shared preferences that storedGuest reads, so a logout keeps
 * it and a delete clears it. The tests read the server's members, linkings, tokens and pushUsers
 * maps directly to confirm that each client call reached the server. Some server effects arrive
 * after the listener answers, so those checks poll with the base await.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LorreRelMemberTest extends LorreRelTestBase {

    /**
     * Returns "" when no guest id is stored.
     */
    private String storedGuest() {
        return LorreRelSharedPref.get(activity, "name_gamepotcommon", "key_guestmemberid", "");
    }

    @Test
    public void guestIsCreatedRememberedAndReused() throws Exception {
        setupReady();
        assertFalse(sdk.isSigned());

        Result first = guest();
        assertEquals("success", first.event);
        assertTrue(sdk.isSigned());
        // Sign-in stores the returned member id and the last login type, which a later guest
        // sign-in reuses.
        assertEquals(first.value, storedGuest());
        assertEquals("guest", LorreRelSharedPref.get(activity, "name_gamepotcommon", "key_lastlogintype", ""));
        // the server's global id is turned into the plain member id
        assertTrue(server.members.containsKey((String) first.value));

        Result logout = new Result();
        sdk.doLogout("guest", logout);
        assertEquals("success", await(logout).event);
        assertFalse(sdk.isSigned());

        // After logout the stored id signs in again, and the server still holds only one member.
        Result again = guest();
        assertEquals(first.value, again.value);
        assertEquals(1, server.members.size());
    }

    @Test
    public void rejectedGuestIsReplacedOnce() throws Exception {
        setupReady();
        // Seeds a guest id that the server does not know; sign-in must drop it, create exactly one
        // new member and store that member's id.
        LorreRelSharedPref.set(activity, "name_gamepotcommon", "key_guestmemberid", "999");

        Result result = guest();
        assertEquals("success", result.event);
        assertNotEquals("999", result.value);
        assertEquals(result.value, storedGuest());
        assertEquals(1, server.members.size());
    }

    @Test
    public void deleteMemberNeedsSignInAndWipesTheGuest() throws Exception {
        server.pushServiceId = "svc-1";
        server.pushAccessKey = "access";
        server.pushSecretKey = "secret";
        setupReady();
        Result notSigned = new Result();
        // Both delete and logout fail with code 4 while nobody is signed in.
        sdk.doDeleteMember("guest", notSigned);
        assertEquals(4, notSigned.error.getCode());
        Result logout = new Result();
        sdk.doLogout("guest", logout);
        assertEquals(4, logout.error.getCode());

        // Push is enabled before sign-in with a null listener; with the push keys set above, the
        // login then registers the member with the push service.
        sdk.setPushEnable(true, null);
        String id = (String) guest().value;
        // with push on, the login registers the member with the push service
        await(() -> server.pushUsers.containsKey(id));
        assertTrue(server.pushUsers.get(id).getBoolean("isNotificationAgreement"));
        Result deleted = new Result();
        sdk.doDeleteMember("guest", deleted);
        assertEquals("success", await(deleted).event);
        assertFalse(sdk.isSigned());
        assertEquals("", storedGuest());
        assertFalse(server.members.containsKey(id));
        // Removal from the push service is polled rather than asserted at once, because it can
        // finish after the delete answers.
        await(() -> !server.pushUsers.containsKey(id));

        // The wiped id is not reused, so a new guest is created.
        assertNotEquals(id, guest().value);
    }

    @Test
    public void linkingByUserSignsInKnownAndNewAccounts() throws Exception {
        setupReady();
        Result created = new Result();
        // A new external id creates a member and links it in one call.
        sdk.doLinkingByUser(activity, "g-42", "google", created);
        assertEquals("success", await(created).event);
        assertTrue(sdk.isSigned());
        // The linked state is polled because the linkings list can refresh after success is
        // reported.
        await(() -> sdk.doLinked("google"));
        assertFalse(sdk.doLinked("facebook"));
        // A provider that is not linked gives "" as its linked id.
        assertEquals("", sdk.doGetLinkedId("facebook"));
        assertEquals(1, server.linkings.size());

        Result logout = new Result();
        sdk.doLogout("google", logout);
        await(logout);
        Result known = new Result();
        // Signing in again with the same external id returns the same member rather than creating
        // a second one.
        sdk.doLinkingByUser(activity, "g-42", "google", known);
        assertEquals(created.value, await(known).value);
        assertEquals(1, server.members.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void createAndDeleteLinking() throws Exception {
        setupReady();
        guest();

        Result linked = new Result();
        // On success the value is the localized createlinking_success string.
        sdk.doCreateLinking("fb-7", "", "facebook", linked);
        assertEquals(activity.getString(R.string.createlinking_success), await(linked).value);
        assertTrue(sdk.doLinked("facebook"));

        Result twice = new Result();
        sdk.doCreateLinking("fb-7", "", "facebook", twice);
        // Linking the same id to the same provider a second time fails.
        assertEquals("failure", await(twice).event);

        Result deleted = new Result();
        // The linked id is passed through getGraphQLId before deletion, and the answer is the
        // refreshed linkings list, which is empty here.
        sdk.doDeleteLinking(LorreRelUtils.getGraphQLId(sdk.doGetLinkedId("facebook")), deleted);
        assertTrue(((List<LinkingsQuery.Edge>) await(deleted).value).isEmpty());
        assertFalse(sdk.doLinked("facebook"));
        assertTrue(server.linkings.isEmpty());
    }

    @Test
    public void linkingWhoseRefreshFailsAnswersFailure() throws Exception {
        setupReady();
        guest();
        // Copies the valid tokens so they can be restored before the delete step.
        Map<String, String> tokens = new HashMap<>(server.tokens);

        // the server ends the sign-in after it made the linking, before the linkings refresh
        // (the main looper, which sends the refresh, does not run meanwhile)
        Result linked = new Result();
        sdk.doCreateLinking("fb-7", "", "facebook", linked);
        // Polls up to 2000 times every 5 ms, about 10 s, until the server records the linking;
        // clearing the tokens then makes the pending refresh get 401, which must reach the
        // listener as a failure.
        for (int i = 0; i < 2000 && server.linkings.isEmpty(); i++) Thread.sleep(5);
        server.tokens.clear();
        assertEquals(401, await(linked).error.getCode());

        server.tokens.putAll(tokens);
        Result deleted = new Result();
        sdk.doDeleteLinking(server.linkings.keySet().iterator().next(), deleted);
        // The delete repeats the same sequence: wait until the server drops the linking, then end
        // the session.
        for (int i = 0; i < 2000 && !server.linkings.isEmpty(); i++) Thread.sleep(5);
        server.tokens.clear();
        assertEquals(401, await(deleted).error.getCode());
    }
}
