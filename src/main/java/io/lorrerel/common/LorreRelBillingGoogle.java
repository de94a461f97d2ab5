/*
 * Buys items through a BillingService and reports each paid receipt to the server with
 * LorreRel.doPurchase. The constructor connects the service and at once re-reports every owned
 * purchase. purchase gets a receipt straight back from buy. report looks up the product for its
 * title, price and currency, sends the purchase, and only after the server accepts it consumes the
 * order and tells the listener. A failed report leaves the purchase unconsumed.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.BillingService;

/**
 * Google Play billing: a paid purchase is reported to the server (LorreRel.doPurchase), consumed,
 * then given to the purchase listener; one the store did not charge comes as onCancel.
 */
public class LorreRelBillingGoogle implements LorreRelBillingInterface {
    private final Activity activity;
    private final LorreRelPurchaseListener listener;
    /**
     * The service and payment type can be set through the package-private constructor; the public
     * one fixes both to GOOGLE.
     */
    private final BillingService service;
    private final LorreRelPaymentType paymentType;

    public LorreRelBillingGoogle(Activity activity, String base64PublicKey, LorreRelPurchaseListener listener) {
        this(activity, base64PublicKey, listener, BillingService.GOOGLE, LorreRelPaymentType.GOOGLE);
    }

    LorreRelBillingGoogle(Activity activity, String base64PublicKey, LorreRelPurchaseListener listener,
                          BillingService service, LorreRelPaymentType paymentType) {
        this.activity = activity;
        this.listener = listener;
        this.service = service;
        this.paymentType = paymentType;
        // Must come before queryPurchases, which reads owned purchases from the connected service.
        service.connect(activity, base64PublicKey);
        // Owned receipts are reported as soon as the object is built, so listener callbacks can
        // follow without any purchase call.
        queryPurchases();
    }

    /** The project's item ids for this store, from the initialize data. */
    List<String> itemIds() {
        List<String> ids = new ArrayList<>();
        // Needs LorreRel's initialize data loaded with an itemlist; if any of those steps is null,
        // this line throws a NullPointerException.
        for (InitializeQuery.Google item : LorreRel.getInstance().initializeData.initialize().itemlist().google()) {
            ids.add(item.store_item_id());
        }
        return ids;
    }

    @Override
    public void onDestroy() {
        // Disconnects the billing service.
        service.disconnect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; the result is not passed to the service.
        LorreRelLog.v("billing onActivityResult - " + requestCode);
    }

    /** Purchases paid but not yet reported, e.g. after a crash, are reported now. */
    @Override
    public void queryPurchases() {
        for (BillingService.Receipt receipt : service.ownedPurchases()) {
            report(receipt);
        }
    }

    @Override
    public LorreRelPurchaseDetailList getDetails() {
        LorreRelPurchaseDetailList details = new LorreRelPurchaseDetailList();
        for (String id : itemIds()) {
            BillingService.Product product = service.product(id);
            // An unknown product still gets an entry with empty title, price and currency, so
            // details follow the order of itemIds.
            details.add(product == null ? new LorreRelPurchaseDetailList.Detail(id, "", "", "")
                    : new LorreRelPurchaseDetailList.Detail(id, product.title, product.price, product.currency));
        }
        return details;
    }

    @Override
    public void purchase(String productId, String userData) {
        // A null receipt means the store charged nothing, which is reported as onCancel, not
        // onFailure.
        BillingService.Receipt receipt = service.buy(activity, productId, userData);
        if (receipt == null) {
            LorreRelLog.w("purchase not paid - " + productId);
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            report(receipt);
        }
    }

    private void report(final BillingService.Receipt receipt) {
        BillingService.Product product = service.product(receipt.productId);
        final String title = product == null ? "" : product.title;
        // "0" makes parseDouble give 0.0 for an unknown product. A known product's price must
        // parse as a plain number, e.g. "1.99" gives 1.99, or parseDouble throws.
        final String price = product == null ? "0" : product.price;
        final String currency = product == null ? "" : product.currency;

        // The country is the default locale's country code and may be empty when the locale has
        // none.
        LorreRel.getInstance().doPurchase(paymentType, receipt.orderId, receipt.signature, receipt.productId, receipt.data,
                Locale.getDefault().getCountry(), currency, Double.parseDouble(price), receipt.payload, new LorreRelListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // The order is consumed only after the server accepts it, so a purchase
                        // the server never saw is not consumed.
                        service.consume(receipt.orderId);
                        if (listener != null) {
                            listener.onSuccess(new LorreRelPurchaseInfo(receipt.orderId, receipt.productId, title, price, currency,
                                    receipt.signature, receipt.data, receipt.payload));
                        }
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        // On failure the order is not consumed; only the error reaches the
                        // listener.
                        if (listener != null) {
                            listener.onFailure(error);
                        }
                    }
                });
    }
}
