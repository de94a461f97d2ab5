/*
 * Contract that each store billing implementation meets: starting a purchase, querying purchases,
 * listing product details, and receiving activity results and teardown.
 */
package io.lorrerel.common;

import android.content.Intent;

public interface LorreRelBillingInterface {
    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void queryPurchases();

    LorreRelPurchaseDetailList getDetails();

    void purchase(String productId, String userData);
}
