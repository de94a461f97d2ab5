/*
 * Robolectric tests for SwitchView, the view that shows the main background image. With no image
 * files on disk, it holds one ImageView showing the packaged placeholder drawable. With numbered
 * JPEG files in the app's lebian data directory, its children animate while the view is attached
 * to a window, stop animating once it is detached, and start again when it is re-attached. Each
 * test builds a bare Activity so the view has a real context and content root.
 */
package com.zentavo.open;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwitchViewTest {

    @Test
    public void showsThePlaceholderBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchView view = new SwitchView(activity);
        // No lebian directory is created in this test, so the view is expected to build only the
        // single placeholder child.
        assertEquals(1, view.getChildCount());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable();
        // the placeholder, scaled to the screen
        assertTrue(shadowOf(shown.getBitmap()).getDescription().startsWith(
                "Bitmap for resource:com.telvonor.xgamecq:drawable/lebian_main_background_normal "));
    }

    @Test
    public void switchingStopsWhileDetached() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getApplicationInfo().dataDir, "lebian");
        dir.mkdirs();
        // Two empty files with the suffixes 0 and 1 are created before the view is constructed, so
        // they already exist when it is built.
        for (int i = 0; i < 2; i++) {
            new File(dir, "lebian_main_background_normal_" + i + ".jpg").createNewFile();
        }
        SwitchView view = new SwitchView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view);
        // Advancing the main looper eleven seconds while the view is attached gives the switching
        // time to run before the view is detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        content.removeView(view);
        // Animations set while the view was attached are cleared here, so the null checks below
        // only catch an animation started after detaching.
        view.getChildAt(0).clearAnimation();
        view.getChildAt(1).clearAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(view.getChildAt(0).getAnimation());
        assertNull(view.getChildAt(1).getAnimation());

        // Re-adding the view must restart the switching: after another eleven seconds, at least
        // one of the two children carries an animation again.
        content.addView(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(view.getChildAt(0).getAnimation() != null || view.getChildAt(1).getAnimation() != null);
    }
}
