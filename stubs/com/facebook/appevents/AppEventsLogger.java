// Stand-in for the Facebook SDK's app events: records each event and purchase it is given.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** What was logged, one line each: "event name {params}", "purchase 1.5 KRW {params}", "activate", "deactivate". */
    public static final List<String> logged = Collections.synchronizedList(new ArrayList<String>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        logged.add("activate");
    }

    public static void deactivateApp(Application application) {
        logged.add("deactivate");
    }

    public void logEvent(String eventName, Bundle parameters) {
        logged.add("event " + eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        logged.add("purchase " + amount + " " + currency.getCurrencyCode() + " " + parameters);
    }
}
