/*
 * Shared fixture for the sdk tests. Before each test it starts PlatformServer on the port taken
 * from lorrerel_api_url, seeds store items and a public key, and builds an activity; after each
 * test it stops the server and resets the billing paid flag. Tests call the LorreRel instance,
 * collect answers in a Result, and wait with the await helpers, which pump the main looper so that
 * callbacks posted there run. setupReady and guest bundle the common steps of becoming ready and
 * signing in.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.BillingService;
import standin.PlatformServer;

/**
 * Starts the platform server stand-in on the port lorrerel_api_url names, and gives an activity.
 */
public abstract class LorreRelTestBase {
    protected PlatformServer server;
    protected Activity activity;
    protected final LorreRel sdk = LorreRel.getInstance();

    /** Records the one answer a listener gets. */
    public static class Result implements LorreRelListener<Object>, LorreRelCommonListener, LorreRelPurchaseListener<Object>, LorreRelAppStatusResultListener {
        /**
         * Null until an answer arrives, and volatile because the await loop polls it; tests set it
         * back to null to wait for a second answer on the same Result.
         */
        public volatile String event;
        public Object value;
        public LorreRelError error;
        public LorreRelAppStatus status;

        /**
         * Every callback assigns its data before the volatile event, so a reader that sees the
         * event also sees the data.
         */
        public void onSuccess(Object data) { value = data; event = "success"; }

        public void onSuccess() { event = "success"; }

        public void onFailure(LorreRelError e) { error = e; event = "failure"; }

        public void onCancel() { event = "cancel"; }

        public void onMainternance(LorreRelAppStatus s) { status = s; event = "maintenance"; }

        public void onNeedUpdate(LorreRelAppStatus s) { status = s; event = "update"; }
    }

    @Before
    public void startServer() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.lorrerel_api_url);
        server = PlatformServer.start(Uri.parse(url).getPort());
        // Both products are listed for the "google" store, and purchase details return them in
        // this order.
        server.items.put("google", java.util.Arrays.asList("gem_100", "gem_500"));
        server.publicKeys.put("google", "PUBLICKEY");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
        // Reset here because purchase tests set this field by reflection on a static instance that
        // later tests also use.
        ReflectionHelpers.setField(BillingService.GOOGLE, "paid", false);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test instead of hanging once the 10000 ms deadline passes.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs the tasks posted to the main looper, which run only when the looper is idled
            // here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Waits for the push token's arrival to send the flags to the server, then for its answer to
     * land, so that a later change is not overwritten by it.
     */
    protected void awaitPushTokenSent() throws InterruptedException {
        await(() -> {
            synchronized (server) {
                return server.members.values().stream().anyMatch(member -> member.containsKey("pushToken"));
            }
        });
        // Reads the request class's private static executor; an active count of 0 means the token
        // request has finished, and the final idle delivers its answer.
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(LorreRelGraphQLRequest.class, "executor");
        await(() -> requests.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Result await(Result result) throws InterruptedException {
        await(() -> result.event != null);
        return result;
    }

    protected void setupReady() throws InterruptedException {
        sdk.setup(activity);
        // Returns only once setup has finished and the sdk reports ready.
        await(sdk::isReady);
    }

    protected Result guest() throws InterruptedException {
        return await(guestAsync());
    }

    /**
     * Starts a guest sign-in without waiting, so a test can act before the answer arrives.
     */
    protected Result guestAsync() {
        Result result = new Result();
        sdk.doGuest(activity, "guest", result);
        return result;
    }
}
