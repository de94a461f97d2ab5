// Stand-in for the IGAWorks commerce constants.
package com.igaworks.commerce;

public class IgawCommerce {
    public enum IgawPaymentMethod { MobilePayment }
}
