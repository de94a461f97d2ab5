// Stand-in for Adjust's install-referrer receiver: it records the referrer of each
// intent it is handed.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    public static final List<String> referrers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        referrers.add(intent.getStringExtra("referrer"));
    }
}
