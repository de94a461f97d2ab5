/*
 * Runs the billing flow of LorreRelBillingGoogle unchanged, but hands the superclass
 * BillingService.ONE and LorreRelPaymentType.ONE and supplies its product ids from the one() item
 * list of the initialize data.
 */
package io.lorrerel.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import standin.BillingService;

/**
 * ONE store billing; the same flow as Google Play over the ONE store's service.
 */
public class LorreRelBillingOnestore extends LorreRelBillingGoogle {

    public LorreRelBillingOnestore(Activity activity, String base64PublicKey, LorreRelPurchaseListener listener) {
        super(activity, base64PublicKey, listener, BillingService.ONE, LorreRelPaymentType.ONE);
    }

    @Override
    List<String> itemIds() {
        // The list is built anew on each call from the store_item_id of every entry in the
        // initialize data's one() list, in that list's order, with duplicates kept.
        List<String> ids = new ArrayList<>();
        for (InitializeQuery.One item : LorreRel.getInstance().initializeData.initialize().itemlist().one()) {
            ids.add(item.store_item_id());
        }
        return ids;
    }
}
