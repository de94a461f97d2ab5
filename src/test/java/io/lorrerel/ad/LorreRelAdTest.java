/*
 * Robolectric tests showing that LorreRelAd passes each tracking action to the three registered ad
 * wrappers. The results are read back from the static lists that the IgawAdbrix, Adjust and
 * AppEventsLogger classes record into. @Before builds an activity, sets up LorreRel, puts the ad
 * singleton in sandbox mode, adds the wrappers and clears those lists. @After calls onDestroy,
 * which turns sandbox off and removes the wrappers from the singleton.
 */
package io.lorrerel.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.igaworks.adbrix.IgawAdbrix;

import io.lorrerel.ad.adjust.LorreRelAdAdjust;
import io.lorrerel.ad.builders.LorreRelAdEventBuilder;
import io.lorrerel.ad.builders.LorreRelAdLevelBuilder;
import io.lorrerel.ad.builders.LorreRelAdTutorialBuilder;
import io.lorrerel.ad.facebook.LorreRelAdFacebook;
import io.lorrerel.ad.igaworks.LorreRelAdIgaworks;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelPurchaseInfo;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LorreRelAdTest {
    private LorreRelAd ad;

    @Before
    public void addAds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LorreRel.getInstance().setup(activity);
        ad = LorreRelAd.getInstance();
        ad.setActivity(activity);
        ad.setSandbox(true);
        ad.addAd(new LorreRelAdIgaworks());
        ad.addAd(new LorreRelAdAdjust());
        ad.addAd(new LorreRelAdFacebook());
        // The lists are static and are cleared only after the wrappers are added. This drops
        // entries recorded while building them, such as the Adjust onCreate.
        IgawAdbrix.tracked.clear();
        Adjust.tracked.clear();
        AppEventsLogger.logged.clear();
    }

    @After
    public void destroy() {
        ad.onDestroy();
    }

    /**
     * Builds a KRW purchase in which only the price varies. Adjust reports it under the adjust key
     * buy1.
     */
    private static LorreRelPurchaseInfo purchase(String price) {
        LorreRelPurchaseInfo info = new LorreRelPurchaseInfo("order-1", "gem_100", "100 gems", price, "KRW", "sig", "receipt", "user");
        info.setAdjustKey("buy1");
        return info;
    }

    @Test
    public void trackingReachesEveryAd() {
        // RESUME and PAUSE become a session start and end for IgawAdbrix, onResume and onPause for
        // Adjust, and activate and deactivate for AppEventsLogger, in call order.
        ad.tracking(LorreRelAdActions.RESUME);
        ad.tracking(LorreRelAdActions.PAUSE);
        assertEquals(Arrays.asList("startSession", "endSession"), IgawAdbrix.tracked);
        assertEquals(Arrays.asList("onResume", "onPause"), Adjust.tracked);
        assertEquals(Arrays.asList("activate", "deactivate"), AppEventsLogger.logged);

        // A LEVEL action with a builder gives IgawAdbrix a first-time entry and a retention entry
        // named level_5. Adjust gets an event under the builder's key, and the logger gets an
        // entry containing fb_level=5.
        ad.tracking(LorreRelAdActions.LEVEL, new LorreRelAdLevelBuilder().setLevel(5).setAdjustKey("lv5").build());
        assertTrue(IgawAdbrix.tracked.contains("firstTimeExperience level_5"));
        assertTrue(IgawAdbrix.tracked.contains("retention level_5"));
        assertEquals("trackEvent lv5", Adjust.tracked.get(2));
        assertTrue(AppEventsLogger.logged.get(2).contains("fb_level=5"));

        ad.tracking(LorreRelAdActions.BILLING, purchase("1200"));
        // Index 4 comes after two session entries and two level entries. The price string "1200"
        // reaches IgawAdbrix and Adjust as 1200.0 and reaches the logger unchanged.
        assertTrue(IgawAdbrix.tracked.get(4).startsWith("purchase order-1 gem_100 100 gems 1200.0"));
        assertEquals("trackEvent buy1 1200.0 KRW order-1", Adjust.tracked.get(3));
        assertTrue(AppEventsLogger.logged.get(3).startsWith("purchase 1200 KRW"));

        // no adjust key: no Adjust event
        ad.tracking(LorreRelAdActions.EVENT, new LorreRelAdEventBuilder().setEvent("stage_clear").build());
        // The count is still 4 from the earlier entries, and the logger gets this event as its
        // fifth entry.
        assertEquals(4, Adjust.tracked.size());
        assertTrue(AppEventsLogger.logged.get(4).startsWith("event stage_clear"));
    }

    @Test
    public void igaworksActions() {
        // Of the four event names below, IgawAdbrix records only "stage-clear_2". "Event_1", "a"
        // and "stage clear" leave no entry.
        ad.tracking(LorreRelAdActions.APPLICATION_START);
        ad.tracking(LorreRelAdActions.EVENT, new LorreRelAdEventBuilder().setEvent("stage-clear_2").build());
        ad.tracking(LorreRelAdActions.EVENT, new LorreRelAdEventBuilder().setEvent("Event_1").build());
        ad.tracking(LorreRelAdActions.EVENT, new LorreRelAdEventBuilder().setEvent("a").build());
        ad.tracking(LorreRelAdActions.EVENT, new LorreRelAdEventBuilder().setEvent("stage clear").build());
        ad.tracking(LorreRelAdActions.TUTORIAL_COMPLETE, new LorreRelAdTutorialBuilder().setContentId("3").setSuccess(true).build());
        // A LEVEL action given a plain string instead of a builder records nothing on IgawAdbrix.
        ad.tracking(LorreRelAdActions.LEVEL, "not a builder");
        // A null price leaves no purchase entry in the IgawAdbrix list.
        ad.tracking(LorreRelAdActions.BILLING, purchase(null));
        assertEquals(Arrays.asList(
                "firstTimeExperience application_start", "retention application_start",
                "firstTimeExperience stage-clear_2", "retention stage-clear_2",
                "firstTimeExperience tutorial_complete_3", "retention tutorial_complete_3"), IgawAdbrix.tracked);
        // a purchase without a price still reaches Adjust, without revenue
        assertEquals("trackEvent buy1 order-1", Adjust.tracked.get(0));
    }

    @Test
    public void adjustStartsInTheSandboxAndDestroyClearsTheAds() {
        // Constructing the Adjust wrapper records an onCreate that names the sandbox environment
        // while sandbox is on.
        new LorreRelAdAdjust();
        assertEquals("onCreate xgamecqadjust sandbox", Adjust.tracked.get(0));

        // onDestroy turns sandbox off, so the next wrapper starts in production. It also removes
        // the wrappers, so a later RESUME reaches none of them.
        ad.onDestroy();
        assertFalse(ad.isSandbox());
        new LorreRelAdAdjust();
        assertEquals("onCreate xgamecqadjust production", Adjust.tracked.get(1));
        ad.tracking(LorreRelAdActions.RESUME);
        assertTrue(IgawAdbrix.tracked.isEmpty());
        assertEquals(2, Adjust.tracked.size());
    }
}
