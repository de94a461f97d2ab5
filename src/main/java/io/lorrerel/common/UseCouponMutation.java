/*
 * Holds the useCoupon mutation text, which redeems a coupon number within a project. The reply is
 * one flag, read into a Boolean that may be null.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * useCoupon(couponNo, projectId).
 */
public class UseCouponMutation {
    static final String QUERY = "mutation useCoupon($couponNo: String!, $projectId: String!) { useCoupon(couponNo: $couponNo, projectId: $projectId) }";

    public static class Data {
        private final Boolean useCoupon;

        public Data(JSONObject data) { useCoupon = InitializeQuery.bool(data, "useCoupon"); }

        public Boolean useCoupon() { return useCoupon; }
    }
}
