/*
 * Covers each resumed activity with a SwitchView while LebianSdk reports the download unfinished.
 * When a broadcast reports proportion 100, it removes every view. init registers both the
 * lifecycle callbacks and the receiver on the application; both use the shown map, which holds at
 * most one view per activity. A view added to an activity after the 100 broadcast would not be
 * removed by it.
 */
package com.zentavo.open;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zentavo.sdk.LebianSdk;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The screen of a bwbx app while its full resources download: SwitchView's backgrounds over each
 * resumed activity, taken away when the runtime reports proportion 100.
 */
public class BwbxUI {
    /**
     * The callbacks and receiver are registered here, on the application, not on any one activity.
     */
    private final Application app;
    /**
     * Keys are held weakly, and onActivityDestroyed also removes each entry.
     */
    private final Map<Activity, View> shown = new WeakHashMap<>();

    public BwbxUI(Context context) {
        // A non-Application context is swapped for its application context.
        app = (Application) (context instanceof Application ? context : context.getApplicationContext());
    }

    public void init() {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // containsKey stops a second view being added each time the same activity resumes.
                // Once the download is finished, no new view is added.
                if (!shown.containsKey(activity) && !LebianSdk.isDownloadFinished(app)) {
                    SwitchView view = new SwitchView(activity);
                    // addContentView puts the view at full size on top of the existing content.
                    activity.addContentView(view, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    shown.put(activity, view);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Drops the entry, so the 100 broadcast does not try to remove a destroyed
                // activity's view.
                shown.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The -2 default means an intent without proportion is ignored. Any value other
                // than exactly 100 leaves the views in place.
                if (intent.getIntExtra("proportion", -2) == 100) {
                    // Each view is removed from its own parent. The map is cleared only after the
                    // loop, since changing it during iteration would break the loop.
                    for (View view : shown.values()) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    shown.clear();
                }
            }
        }, new IntentFilter("com.excelliance.open.action.downloadProportionInfo"));
    }
}
