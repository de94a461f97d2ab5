package com.zentavo.open;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwitchViewTest {

    @Test
    public void showsThePlaceholderBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchView view = new SwitchView(activity);
        assertEquals(1, view.getChildCount());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable();
        // the placeholder, scaled to the screen
        assertTrue(shadowOf(shown.getBitmap()).getDescription().startsWith(
                "Bitmap for resource:com.telvonor.xgamecq:drawable/lebian_main_background_normal "));
    }
}
