/*
 * Holds the createPurchase mutation text. The result selects only id, so it is read into
 * CreateMemberMutation.Member, which holds a single id. It is null when "createPurchase" is
 * missing.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * createPurchase: a store purchase reported to the server.
 */
public class CreatePurchaseMutation {
    /**
     * Required are projectId, orderId, itemId, store and paymentType; price is a Float and the
     * rest are optional strings.
     */
    static final String QUERY = "mutation createPurchase($projectId: String!, $orderId: String!, $receipt: String, $signature: String, $itemId: String!,"
            + " $store: String!, $country: String, $paymentType: String!, $currency: String, $price: Float, $userData: String) {"
            + " createPurchase(projectId: $projectId, orderId: $orderId, receipt: $receipt, signature: $signature, itemId: $itemId, store: $store,"
            + " country: $country, paymentType: $paymentType, currency: $currency, price: $price, userData: $userData) { id } }";

    public static class Data {
        private final CreateMemberMutation.Member createPurchase;

        public Data(JSONObject data) {
            JSONObject o = InitializeQuery.obj(data, "createPurchase");
            createPurchase = o == null ? null : new CreateMemberMutation.Member(o);
        }

        public CreateMemberMutation.Member createPurchase() { return createPurchase; }
    }
}
