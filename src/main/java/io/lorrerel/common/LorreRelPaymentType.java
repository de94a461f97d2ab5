package io.lorrerel.common;

/**
 * Payment channel of a purchase, one per store billing.
 */
public enum LorreRelPaymentType {
    GOOGLE,
    ONE
}
