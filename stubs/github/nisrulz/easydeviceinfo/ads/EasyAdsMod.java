// Stand-in for EasyDeviceInfo's ads module (the advertising-id lookup through Play services):
// it answers, on a worker thread, one advertising id per app run with ad tracking allowed.
package github.nisrulz.easydeviceinfo.ads;

import android.content.Context;

import java.util.UUID;

public class EasyAdsMod {
    private static final String adId = UUID.randomUUID().toString();

    public interface AdIdentifierCallback {
        void onSuccess(String adIdentifier, boolean adDonotTrack);
    }

    public EasyAdsMod(Context context) {
    }

    public final void getAndroidAdId(final AdIdentifierCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(adId, false);
            }
        }).start();
    }
}
