package io.lorrerel.unity.plugin;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.lorrerel.common.LorreRelTestBase;

/**
 * Starts the Unity activity against the platform server stand-in; Unity's calls are then the static
 * methods of LorreRelUnityPlugin.SDK, and its answers the messages to LorreRelAndroidManager.
 */
public abstract class UnityBridgeTestBase extends LorreRelTestBase {
    protected ActivityController<LorreRelSDKActivity> controller;
    protected LorreRelSDKActivity unity;

    @Before
    public void startUnityActivity() throws Exception {
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        controller = Robolectric.buildActivity(LorreRelSDKActivity.class).setup();
        unity = controller.get();
        await(sdk::isReady);
    }

    @After
    public void destroyUnityActivity() {
        if (!unity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private static String find(String method) {
        String prefix = "UnitySendMessage LorreRelAndroidManager." + method + "(\"";
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                if (m.startsWith(prefix)) {
                    return m.substring(prefix.length(), m.length() - 2);
                }
            }
        }
        return null;
    }

    /** Waits for Unity's message of that name and gives its argument; later ones stay for a later call. */
    protected static String message(String method) throws InterruptedException {
        await(() -> find(method) != null);
        String found = find(method);
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.remove("UnitySendMessage LorreRelAndroidManager." + method + "(\"" + found + "\")");
        }
        return found;
    }

    protected static void noMessage(String method) throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(method));
    }
}
