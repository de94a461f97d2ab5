/*
 * Plain mutable pair of a message string and an int code, visible only within this package.
 */
package com.zentavo.sdk.base;

class ResultHolder {
    public String message;
    public int code;
}
