/*
 * Checks that setup loads the project configuration and becomes ready. It checks that an unknown
 * project leaves the sdk not ready but still answers waiting requests. It also checks that a
 * missing project id or an unsupported store stops setup with a toast naming the setting.
 * withString hands setup a context whose resources return a chosen value for one string id.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LorreRelSetupTest extends LorreRelTestBase {

    @Test
    public void setupInitializesAndReadsConfig() throws Exception {
        server.config.put("event", "on");
        server.config.put("max", "5");
        server.sendbox = true;

        sdk.setup(activity);
        // Setup is asynchronous: right after the call the sdk is not ready and configs read as "".
        assertFalse(sdk.isReady());
        assertEquals("", sdk.getConfig("event"));
        await(sdk::isReady);

        assertEquals("on", sdk.getConfig("event"));
        assertEquals("", sdk.getConfig("missing"));
        assertEquals("5", sdk.getConfigs().getString("max"));
        // The server's sendbox flag is what isSandbox reports.
        assertTrue(sdk.isSandbox());
        // Setup shows a toast that includes "1.0.0".
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1.0.0"));
    }

    @Test
    public void setupWithUnknownProjectStaysNotReady() throws Exception {
        server.projectId = "other";
        sdk.setup(activity);
        // Sleeps, then runs the looper once through await, so any answer from the server has
        // landed before readiness is checked.
        Thread.sleep(300);
        await(() -> true);
        assertFalse(sdk.isReady());

        // A request that waits for initialization still gets an answer.
        Result result = new Result();
        sdk.checkAppStatus(result);
        await(result);
        // A request made after setup has failed gets code 1.
        assertEquals(1, result.error.getCode());
    }

    @Test
    public void setupWithoutProjectIdOrStoreStops() {
        sdk.setup(withString(R.string.lorrerel_project_id, ""));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("lorrerel_project_id"));

        // This store value is rejected with a toast naming lorrerel_store, and the sdk stays not
        // ready.
        sdk.setup(withString(R.string.lorrerel_store, "amazon"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("lorrerel_store"));
        assertFalse(sdk.isReady());
    }

    /** The app's context with one build setting changed. */
    private Context withString(final int id, final String value) {
        final Resources base = activity.getResources();
        // Built from the activity's assets, display metrics and configuration so that other
        // resource lookups behave as in the app; only getString(int) is overridden.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int resId) {
                return resId == id ? value : base.getString(resId);
            }
        };
        return new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
