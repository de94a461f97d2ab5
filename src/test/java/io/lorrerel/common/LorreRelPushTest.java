/*
 * Tests the push settings: the enable, night and ad flags, the Firebase topics that mirror them,
 * and the member's push fields on the server. Without a push token only the local flags change.
 * Once a guest signs in and a token arrives, the flags set earlier are sent to the server, and the
 * topics follow later changes.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LorreRelPushTest extends LorreRelTestBase {
    /**
     * The topics come from the FirebaseMessaging instance, which outlives a single test, so each
     * test clears them first.
     */
    private final Set<String> topics = FirebaseMessaging.getInstance().topics;

    @Test
    public void withoutTokenOnlyLocalFlagsChange() throws Exception {
        topics.clear();
        setupReady();
        Result result = new Result();
        // The flags go in the order enable, night, ad; with the night call below, all three status
        // keys read false.
        sdk.setPushEnable(false, true, false, result);
        assertEquals("success", result.event);
        sdk.setNightPushEnable(false, null);
        JSONObject status = sdk.getPushStatus();
        assertFalse(status.getBoolean("enable"));
        assertFalse(status.getBoolean("night"));
        assertFalse(status.getBoolean("ad"));
        assertTrue(topics.isEmpty());
    }

    @Test
    public void withTokenTopicsAndServerFollow() throws Exception {
        topics.clear();
        setupReady();
        sdk.setPushEnable(true, false, true, null);
        String id = (String) guest().value;
        // the flags set before the token reach the server once the token comes
        await(() -> server.members.get(id).containsKey("pushToken") && Boolean.TRUE.equals(server.members.get(id).get("push")));
        await(() -> topics.contains("push"));
        assertFalse(topics.contains("nightpush"));
        // Waits until the token's send has finished, so its answer cannot overwrite the night
        // change below.
        awaitPushTokenSent();

        Result night = new Result();
        sdk.setNightPushEnable(true, night);
        await(night);
        assertTrue(topics.contains("nightpush"));
        assertTrue(sdk.getNightPushEnable());

        Result off = new Result();
        sdk.setPushEnable(false, off);
        await(off);
        // Turning push off removes every topic, including nightpush, while the night flag stays
        // on, as the status below shows.
        assertTrue(topics.isEmpty());
        assertEquals(false, server.members.get(id).get("push"));

        Result ad = new Result();
        sdk.setAdPushEnable(false, ad);
        await(ad);
        JSONObject status = sdk.getPushStatus();
        assertFalse(status.getBoolean("enable"));
        assertTrue(status.getBoolean("night"));
        assertFalse(status.getBoolean("ad"));
    }
}
