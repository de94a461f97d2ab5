/*
 * Value object for a completed purchase. All store fields are fixed at construction, and only
 * adjustKey can be set afterwards. toJSONString gives the flat JSON form, which toString also
 * uses.
 */
package io.lorrerel.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paid store purchase, as reported to the purchase listener.
 */
public class LorreRelPurchaseInfo {
    private final String orderId;
    private final String productId;
    private final String productName;
    private final String price;
    private final String currency;
    private final String signature;
    private final String receipt;
    private final String userData;
    /**
     * The only mutable field; it stays null until setAdjustKey is called, and from then on it is
     * included in the JSON.
     */
    private String adjustKey;

    public LorreRelPurchaseInfo(String orderId, String productId, String productName, String price, String currency,
                                String signature, String receipt, String userData) {
        this.orderId = orderId;
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.currency = currency;
        this.signature = signature;
        this.receipt = receipt;
        this.userData = userData;
    }

    public String getOrderId() { return orderId; }

    public String getProductId() { return productId; }

    public String getProductName() { return productName; }

    /** Numeric text. */
    public String getPrice() { return price; }

    public String getCurrency() { return currency; }

    public String getAdjustKey() { return adjustKey; }

    public void setAdjustKey(String adjustKey) { this.adjustKey = adjustKey; }

    /**
     * Writes all nine fields under their own names. JSONObject.put drops a key whose value is
     * null, so an unset adjustKey or any other null field does not appear.
     */
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("productId", productId);
            json.put("productName", productName);
            json.put("price", price);
            json.put("currency", currency);
            json.put("signature", signature);
            json.put("receipt", receipt);
            json.put("userData", userData);
            json.put("adjustKey", adjustKey);
        } catch (JSONException e) {
            LorreRelLog.e("parsing error", e);
        }
        return json.toString();
    }

    @Override
    public String toString() {
        // The JSON follows the class name directly, for example
        // LorreRelPurchaseInfo{"orderId":"..",...}, with receipt and signature included.
        return "LorreRelPurchaseInfo" + toJSONString();
    }
}
