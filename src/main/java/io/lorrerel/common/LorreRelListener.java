/*
 * Generic callback that receives either a typed result or a LorreRelError.
 */
package io.lorrerel.common;

public interface LorreRelListener<T> {
    void onSuccess(T data);

    void onFailure(LorreRelError error);
}
