// Stand-in for the IGAWorks commerce product (currency as its code).
package com.igaworks.commerce;

import java.util.Map;

public class IgawCommerceProductModel {
    private final String text;

    private IgawCommerceProductModel(String text) {
        this.text = text;
    }

    public static IgawCommerceProductModel create(String productId, String productName, Double price, Double discount,
                                                  Integer quantity, String currency, IgawCommerceProductCategoryModel category,
                                                  Map<String, String> attributes) {
        // Ignores category and attributes, which the real model keeps.
        return new IgawCommerceProductModel(productId + " " + productName + " " + price + " " + discount + " " + quantity + " " + currency);
    }

    @Override
    public String toString() { return text; }
}
