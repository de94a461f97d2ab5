/*
 * Checks the launch screen under Robolectric. After startApp, the activity is built with a launch
 * intent that carries data. Its logo root holds one ImageView per logo, and the logos show one at
 * a time in seq order. The test advances the main looper by each logo's time. It then expects the
 * main activity to start with the same intent data, and the launch activity to finish.
 */
package com.jalrimex.slot.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrimex.slot.common.SlotTestSupport;
import com.jalrimex.slot.common.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.SlotServer;

@RunWith(RobolectricTestRunner.class)
public class SlotActivityTest {

	@Test
	public void logosInSeqOrderThenMainActivityWithLaunchData() throws Exception {
		SlotServer server = SlotTestSupport.startApp();
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).setData(Uri.parse("xgame://open?from=uc"));
			// setup() runs create, start and resume, so the logo views exist when it returns.
			SlotActivity activity = Robolectric.buildActivity(SlotActivity.class, launch).setup().get();
			ViewGroup root = activity.findViewById(ResUtil.getId(activity, "slot_logorootLayout"));
			assertEquals(2, root.getChildCount());
			ImageView first = (ImageView) root.getChildAt(0);
			ImageView second = (ImageView) root.getChildAt(1);
			// idle() runs only what is queued now, without moving the clock, so only the first
			// logo has been drawn.
			shadowOf(Looper.getMainLooper()).idle();
			// seq 1 (1000 ms) is shown first although the config lists seq 2 first
			assertNotNull(first.getDrawable());
			// The widths 64 and 96 tell the two logo images apart.
			assertEquals(64, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
			assertNull(second.getDrawable());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertEquals(96, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
			// After 1000 ms the second logo shows, but the main activity must not have started
			// yet.
			assertNull(shadowOf(activity).getNextStartedActivity());
			// the main activity starts after 1000 + 2000 ms
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals("com.telvonor.xgamecq.MainActivity", started.getComponent().getClassName());
			assertEquals("xgame://open?from=uc", started.getDataString());
			assertTrue(activity.isFinishing());
		} finally {
			// Stopped in finally so that a failed assert leaves no server running for the next
			// test.
			server.stop();
		}
	}
}
