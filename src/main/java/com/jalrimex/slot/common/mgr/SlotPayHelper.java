/*
 * Sends form requests to the slot server, whose host comes from SlotMgr's JsonToClient, through
 * HttpHelper.URLPost. getSlotOrder merges the caller's extras with game, channel, price and role
 * fields, then signs the set with SignatureUtil. It parses the reply twice: first as a JSONObject
 * to check code, then into ServerPayInfo. The two init methods send unsigned requests and return
 * the raw reply text.
 */
package com.jalrimex.slot.common.mgr;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrimex.slot.common.constant.SlotInnerConst;
import com.jalrimex.slot.common.entry.GameInfo;
import com.jalrimex.slot.common.entry.ServerPayInfo;
import com.jalrimex.slot.common.entry.UserPayInfo;
import com.jalrimex.slot.common.exp.SlotException;
import com.jalrimex.slot.common.param.SdkFixPayItem;
import com.jalrimex.slot.common.param.SdkParam;
import com.jalrimex.slot.common.utils.HttpHelper;
import com.jalrimex.slot.common.utils.SignatureUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 向 slot 服务器（JsonToClient.serverHost）请求订单和参数
 */
public class SlotPayHelper {

    /**
     * 下单：签名后的订单参数发给服务器，应答 code 为 S 时返回订单，否则抛出服务器的 msg
     */
    public static ServerPayInfo getSlotOrder(UserPayInfo upi, int sdkId, Map<String, String> other,
                                             SdkParam param, GameInfo gameInfo) throws Exception {
        // Caller extras go in first, so any key set below with the same name, such as gameId or
        // price, overwrites the caller's value.
        Map<String, String> params = new HashMap<String, String>();
        if (other != null) {
            params.putAll(other);
        }
        params.put("gameId", String.valueOf(SlotMgr.getInstance().getJtc().getDcGameKindId()));
        params.put("chId", SlotMgr.getInstance().getJtc().getChId());
        params.put("sdkId", String.valueOf(sdkId));
        params.put("price", String.valueOf(upi.getPrice()));
        params.put("count", String.valueOf(upi.getCount()));
        params.put("productName", upi.getProductName());
        params.put("orderNum", upi.getOrderNum());
        params.put("callbackUrl", upi.getCallbackUrl());
        params.put("ext", upi.getExt());
        params.put("accountId", gameInfo.getAccountId());
        params.put("roleId", gameInfo.getRoleId());
        params.put("zoneId", gameInfo.getZoneId());
        // findFpi looks up a fixed pay item by price and the caller's diy id. When none is found,
        // the request has no productId key at all, rather than an empty one.
        SdkFixPayItem fpi = param.findFpi(upi.getPrice(), upi.getFixProductDiyId());
        if (fpi != null) {
            params.put("productId", fpi.getProductId());
        }
        // 空值按空串发送，签名与服务器收到的一致
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                e.setValue("");
            }
        }
        // The sign is computed after the null pass and before sign itself is added, so it covers
        // every field put so far. A field put after this line is not covered by it.
        params.put("sign", SignatureUtil.getSign(params, SlotInnerConst.SIGN_KEY));
        String res = HttpHelper.URLPost(SlotMgr.getInstance().getJtc().getServerHost() + SlotInnerConst.PAY_ORDER_URL, params);
        // If the parse yields null, the request is reported as order fail.
        JSONObject json = JSON.parseObject(res);
        // A reply with no code, or with any code other than S, throws with the server's msg. That
        // msg is null if the reply lacks it.
        if (json == null || !"S".equals(json.getString("code"))) {
            throw new SlotException(json == null ? "order fail" : json.getString("msg"));
        }
        // The same text is parsed a second time, into ServerPayInfo by field name.
        return JSON.parseObject(res, ServerPayInfo.class);
    }

    /**
     * 子包推荐配置，应答原文
     */
    public static String initTipsParams(String gameId, String chId, String gameVer) throws Exception {
        // Unlike getSlotOrder, no sign is added here. URLPost sends a null argument as an empty
        // value.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameId", gameId);
        params.put("chId", chId);
        params.put("gameVer", gameVer);
        return HttpHelper.URLPost(SlotMgr.getInstance().getJtc().getServerHost() + SlotInnerConst.TIPS_URL, params);
    }

    /**
     * 登录、支付渠道参数，应答原文
     */
    public static String initParams(String gameId, String chId, Context context) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameId", gameId);
        params.put("chId", chId);
        // The package name comes from the given context, so the server sees the installed app's
        // id.
        params.put("packageName", context.getPackageName());
        return HttpHelper.URLPost(SlotMgr.getInstance().getJtc().getServerHost() + SlotInnerConst.PARAMS_URL, params);
    }
}
