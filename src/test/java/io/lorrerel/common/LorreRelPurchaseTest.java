/*
 * Checks coupon redemption and in-app purchase: the failure codes purchase reports and the order
 * they come in, a cancelled purchase, and a paid purchase whose receipt reaches the server.
 * Billing goes through BillingService.GOOGLE, whose private paid field decides whether a purchase
 * completes; the base class resets that field after each test. The product list comes from the
 * base setup, which gives gem_100 and gem_500 to the "google" store.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.BillingService;

@RunWith(RobolectricTestRunner.class)
public class LorreRelPurchaseTest extends LorreRelTestBase {

    @Test
    public void couponValidOnceUnknownRejected() throws Exception {
        server.addCoupon("WELCOME");
        setupReady();
        guest();

        Result valid = new Result();
        sdk.coupon("WELCOME", valid);
        assertEquals("success", await(valid).event);
        Result reused = new Result();
        sdk.coupon("WELCOME", reused);
        // A coupon that was already redeemed gives 409, and an unknown coupon gives 404.
        assertEquals(409, await(reused).error.getCode());
        Result unknown = new Result();
        sdk.coupon("NOPE", unknown);
        assertEquals(404, await(unknown).error.getCode());
    }

    @Test
    public void purchaseChecksInOrder() throws Exception {
        Result result = new Result();
        // Setup is not awaited, so the first purchase runs before initialization and fails with
        // 3001; once the sdk is ready, the failure becomes 4 because nobody is signed in.
        sdk.setup(activity);
        sdk.setPurchaseListener(result);
        sdk.purchase("gem_100");
        assertEquals(3001, result.error.getCode());
        await(sdk::isReady);

        // Clears the earlier error so the next assert sees only the new one.
        result.error = null;
        sdk.purchase("gem_100");
        assertEquals(4, result.error.getCode());
        // no billing before the first sign-in
        assertNull(sdk.getPurchaseDetailList());
    }

    @Test
    public void purchaseUnpaidThenPaid() throws Exception {
        BillingService.GOOGLE.addProduct("gem_100", "100 gems", "1.99", "USD");
        setupReady();
        Result result = new Result();
        sdk.setPurchaseListener(result);
        guest();

        // The asserts read these codes at once: 5001 for an empty product id, and 5002 for an id
        // that billing does not know.
        sdk.purchase("");
        assertEquals(5001, result.error.getCode());
        sdk.purchase("gem_999");
        assertEquals(5002, result.error.getCode());

        // Resets the event so that await waits for this purchase's answer instead of returning at
        // once on the earlier failure.
        result.event = null;
        sdk.purchase("gem_100", "slot1");
        // While paid is false the billing flow ends in cancel, and nothing reaches the server.
        assertEquals("cancel", await(result).event);
        assertEquals(0, server.purchases.size());

        ReflectionHelpers.setField(BillingService.GOOGLE, "paid", true);
        result.event = null;
        sdk.purchase("gem_100", "slot1");
        LorreRelPurchaseInfo info = (LorreRelPurchaseInfo) await(result).value;
        assertEquals("gem_100", info.getProductId());
        assertEquals("1.99", info.getPrice());
        assertEquals(1, server.purchases.size());
        assertEquals(info.getOrderId(), server.purchases.get(0).getString("orderId"));
        assertEquals("google", server.purchases.get(0).getString("paymentType"));
        assertEquals("slot1", server.purchases.get(0).getString("userData"));
        // The completed purchase is consumed, leaving no owned purchases.
        assertEquals(0, BillingService.GOOGLE.ownedPurchases().size());

        // The details list both server items in order, and gem_500 appears even though only
        // gem_100 was added to billing.
        JSONArray details = new JSONArray(sdk.getPurchaseDetailList().toJSONString());
        assertEquals(2, details.length());
        assertEquals("100 gems", details.getJSONObject(0).getString("title"));
        assertEquals("gem_500", details.getJSONObject(1).getString("productId"));
    }
}
