/*
 * Receives a broadcast, logs the intent's "referrer" extra when present, then passes the same
 * context and intent to the Adjust and Google Analytics receivers and afterwards to the IGAW
 * receiver. Each hand-off sits in its own try block, so a failure in the first does not stop the
 * second.
 */
package io.lorrerel.unity.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.igaworks.IgawReceiver;

public class ReferrerCatcher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                String referrer = bundle.getString("referrer"); // 여기에 referrer 값이 전달됨
                Log.i("ReferrerCatcher", String.valueOf(referrer));
            }
        }

        // Adjust 처리 (Class.forName fails when the SDK is not bundled)
        try {
            // Both classes are checked first; if either is absent, ClassNotFoundException is
            // caught below and neither receiver runs.
            Class.forName("com.adjust.sdk.AdjustReferrerReceiver");
            Class.forName("com.google.android.gms.analytics.CampaignTrackingReceiver");

            AdjustReferrerReceiver receiver = new AdjustReferrerReceiver();
            receiver.onReceive(context, intent);

            CampaignTrackingReceiver ctr = new CampaignTrackingReceiver();
            ctr.onReceive(context, intent);
            Log.i("ReferrerCatcher", "Adjust");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // igaw_io 분석 연동
        try {
            // Runs whatever happened in the Adjust block above, and is skipped only when this
            // class is absent or the receiver throws.
            Class.forName("com.igaworks.IgawReceiver");
            IgawReceiver receiver = new IgawReceiver();
            receiver.onReceive(context, intent);
            Log.i("ReferrerCatcher", "IGAW");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
