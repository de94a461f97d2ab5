/*
 * Callback for a purchase's three outcomes: success with data, failure, or cancel.
 */
package io.lorrerel.common;

public interface LorreRelPurchaseListener<T> {
    void onSuccess(T data);

    void onFailure(LorreRelError error);

    void onCancel();
}
