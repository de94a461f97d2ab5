/*
 * A list of store product details that serialises itself to a JSON array, with one object per
 * Detail in list order.
 */
package io.lorrerel.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The store's items of the project, with the store's title and price where it knows them.
 */
public class LorreRelPurchaseDetailList extends ArrayList<LorreRelPurchaseDetailList.Detail> {

    /**
     * Immutable product record; price and currency are kept as the text given.
     */
    public static class Detail {
        public final String productId;
        public final String title;
        public final String price;
        public final String currency;

        public Detail(String productId, String title, String price, String currency) {
            this.productId = productId;
            this.title = title;
            this.price = price;
            this.currency = currency;
        }
    }

    /**
     * Builds [{"productId":..,"title":..,"price":..,"currency":..}, ...]. A null field is left out
     * of its object, and an empty list gives "[]".
     */
    public String toJSONString() {
        JSONArray array = new JSONArray();
        try {
            for (Detail detail : this) {
                array.put(new JSONObject().put("productId", detail.productId).put("title", detail.title)
                        .put("price", detail.price).put("currency", detail.currency));
            }
        } catch (JSONException e) {
            LorreRelLog.e("parsing error", e);
        }
        return array.toString();
    }
}
