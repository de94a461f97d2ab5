package com.zentavo.open;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchViewTest {

    @Test
    public void showsThePlaceholderBackground() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchView view = new SwitchView(activity);
        assertEquals(1, view.getChildCount());
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(0xFF1E3A5F, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        String out = System.getenv("SWITCHVIEW_PNG"); // set it to look at the view once
        if (out != null) {
            FileOutputStream png = new FileOutputStream(out);
            shown.compress(Bitmap.CompressFormat.PNG, 100, png);
            png.close();
        }
    }
}
