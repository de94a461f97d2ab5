// Stand-in for the IGAWorks adbrix tracking API: records each call, one line each.
package com.igaworks.adbrix;

import android.content.Context;

import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgawAdbrix {
    /** "firstTimeExperience name", "retention name", "purchase order product price currency", and the sessions. */
    public static final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());

    public static void firstTimeExperience(String name) {
        tracked.add("firstTimeExperience " + name);
    }

    public static void retention(String name) {
        tracked.add("retention " + name);
    }

    public static void purchase(Context context, String orderId, IgawCommerceProductModel product, IgawCommerce.IgawPaymentMethod method) {
        tracked.add("purchase " + orderId + " " + product + " " + method);
    }
}
