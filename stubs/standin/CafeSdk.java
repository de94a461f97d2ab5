// Stand-in for the community (cafe) SDK that io.lorrerel.navercafe fronts: it keeps the cafe it was
// initialised for and the settings it is given, and records each screen it would show. Before an
// init it shows nothing.
package standin;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class CafeSdk {
    public static final List<String> shown = new ArrayList<>();
    public static String cafe;
    public static String channelCode;
    public static String userId;
    public static boolean screenshot, widget, videoRecord;

    public static void init(Activity activity, boolean global) {
        cafe = global ? "global" : "korean";
        System.out.println("cafe init " + cafe);
    }

    public static void show(Activity activity, String screen) {
        if (cafe == null) {
            System.out.println("cafe not initialised: " + screen + " not shown");
            return;
        }
        synchronized (shown) {
            shown.add(screen);
        }
        System.out.println("cafe shows " + screen);
    }
}
