/*
 * Entry point of the slot SDK; one instance serves the process. setJtc must come before initSlot,
 * which creates one adapter per configured channel, keyed by sdkId in config order. login and pay
 * block until isInit, pick a channel and pass the work to AsyncTaskProxy along with mHandler.
 * Replies and channel results come back as messages that onMessage handles on the main thread, so
 * game callbacks run there. The current login channel, callbacks and pending payment are single
 * fields, so a later call replaces an earlier one.
 */
package com.jalrimex.slot.common.mgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.jalrimex.slot.common.base.SlotSdkBase;
import com.jalrimex.slot.common.constant.SlotConst;
import com.jalrimex.slot.common.constant.SlotInnerConst;
import com.jalrimex.slot.common.constant.SlotMsgConst;
import com.jalrimex.slot.common.constant.SlotSdkId;
import com.jalrimex.slot.common.entry.GameInfo;
import com.jalrimex.slot.common.entry.ServerPayInfo;
import com.jalrimex.slot.common.entry.SubPkgConfigRes;
import com.jalrimex.slot.common.entry.UserPayInfo;
import com.jalrimex.slot.common.face.ISlotCallback;
import com.jalrimex.slot.common.face.ISlotPay;
import com.jalrimex.slot.common.floatwin.SlotFloatWindow;
import com.jalrimex.slot.common.param.JsonToClient;
import com.jalrimex.slot.common.param.SdkParam;
import com.jalrimex.slot.common.param.SdkParamServer;
import com.jalrimex.slot.common.utils.ResUtil;
import com.jalrimex.slot.common.utils.SLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * slot sdk 入口：创建配置中的渠道 sdk，登录、支付、日志等都经由这里。
 * 渠道的结果经 mHandler 回到主线程再交给游戏的回调。
 */
public class SlotMgr implements SlotMsgConst {

    // 登录、支付默认使用的 sdkId，由服务器参数刷新；为 0 或不在配置中时取第一个支持该功能的渠道
    public static int slotLogin = 0;
    public static int slotPay = 0;
    // 服务器参数取过一次后为 true，登录、支付在此之前等待 slotLoadConifgLock
    public static volatile boolean isInit = false;
    /**
     * waitInit sleeps on this object, so code that sets isInit must also notify on it, or login
     * and pay stay blocked.
     */
    public static final Object slotLoadConifgLock = new Object();

    private static SlotMgr instance;

    /**
     * Tied to the main looper, so onMessage runs on the main thread whichever thread sent the
     * message. msg.obj must be an Object[], which send always builds.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg.what, (Object[]) msg.obj);
        }
    };

    /**
     * Read by initSlot, login and getGameId, so it must be set first.
     */
    private JsonToClient jtc;
    /**
     * The activity from initSlot. Channel calls, dialogs and toasts all use it, so it stays the
     * first activity unless initSlot runs again.
     */
    private Activity ctx;
    private String gameVer;
    private boolean isDebug;
    private String preLog;
    /**
     * Insertion order is config order, which is the order findSdk falls back through.
     */
    private final Map<Integer, SlotSdkBase<?>> sdkMap = new LinkedHashMap<Integer, SlotSdkBase<?>>();
    /**
     * 0 until a MSG_LOGIN is handled; until then curSdk falls back to the default login channel.
     */
    private int loginSdkId;
    private ISlotCallback loginCallback;
    private ISlotCallback payCallback;
    /**
     * Held from pay until the server order arrives; a second pay before that replaces the pending
     * request and callback.
     */
    private UserPayInfo payInfo;
    private GameInfo payGameInfo;
    private ISlotCallback logoutCallback;
    private ISlotCallback adsCallback;

    public static synchronized SlotMgr getInstance() {
        if (instance == null) {
            instance = new SlotMgr();
        }
        return instance;
    }

    /**
     * 创建配置中的渠道 sdk，开始定时取服务器参数并补发日志；测试模式显示浮窗
     */
    public void initSlot(final Activity activity, String gameVer, boolean isDebug) {
        this.ctx = activity;
        this.gameVer = gameVer;
        this.isDebug = isDebug;
        SlotParamMgr paramMgr = SlotParamMgr.getInstance();
        for (SdkParamServer sps : paramMgr.getSdkParamList()) {
            SdkParam param = sps.getSdkParam();
            try {
                // A channel whose class is missing or whose setup throws is logged and left out of
                // sdkMap, so calls that name its id find nothing. A repeated sdkId replaces the
                // earlier adapter.
                SlotSdkBase<?> sdk = (SlotSdkBase<?>) Class.forName(param.getSdkProxyClass()).newInstance();
                sdk.setParam(sps.getOrgStr());
                sdk.setEncData(paramMgr.getSdkEncDataMap().get(param.getSdkId()));
                sdk.init(activity);
                sdkMap.put(param.getSdkId(), sdk);
            } catch (Exception e) {
                e.printStackTrace();
                SLog.i(param.getSdkProxyClass() + " create fail...");
            }
        }
        AsyncTaskProxy.initParams(getGameId(), jtc.getChId(), gameVer, mHandler, activity);
        SlotDataLogMgr.getIns().sendLostLogs();
        if (isDebug) {
            // Posting puts the overlay onto the main thread even when initSlot is called from
            // another thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SlotFloatWindow.getInstance().show(activity, preLog);
                }
            });
        }
    }

    public void login(ISlotCallback callback) {
        // Blocks the calling thread until the server parameters have loaded. After an interrupt it
        // goes on with whatever parameters are loaded.
        waitInit();
        SlotSdkBase<?> sdk = findSdk(slotLogin, SlotInnerConst.SUPPORT_LOGIN);
        if (sdk == null) {
            callback.onCallback(SlotConst.LoginRetType.LOGIN_FAIL, null, "no login sdk");
            return;
        }
        // Login itself runs later. On MSG_INIT_CON_FINISH the tips dialog opens, and its cancel
        // button sends MSG_LOGIN, which calls the channel's login.
        AsyncTaskProxy.initTipsAndLogin(getGameId(), jtc.getChId(), gameVer, mHandler, sdk.getParam().getSdkId(), callback);
    }

    public void pay(UserPayInfo upi, GameInfo gameInfo, ISlotCallback callback) {
        pay(0, upi, gameInfo, callback);
    }

    /**
     * sdkId 为 0 时用默认支付渠道
     */
    public void pay(int sdkId, UserPayInfo upi, GameInfo gameInfo, ISlotCallback callback) {
        waitInit();
        // Example: pay(7, …) with no channel 7 fails with "no pay sdk" even when another pay
        // channel exists. Only id 0 falls back through findSdk, and the instanceof test also
        // covers a null result.
        SlotSdkBase<?> sdk = sdkId == 0 ? findSdk(slotPay, SlotInnerConst.SUPPORT_PAY) : sdkMap.get(sdkId);
        if (!(sdk instanceof ISlotPay)) {
            callback.onCallback(SlotConst.PayRet.PAY_FAIL, null, "no pay sdk");
            return;
        }
        // Kept for MSG_PRE_PAY_FINISH and MSG_PAY_BACK, which carry only the server's reply.
        payCallback = callback;
        payInfo = upi;
        payGameInfo = gameInfo;
        AsyncTaskProxy.asyncTask(upi, sdk.getParam().getSdkId(), (ISlotPay) sdk, sdk, mHandler, gameInfo);
    }

    public void sendLoginLog(GameInfo gameInfo, String gameVer) {
        SlotDataLogMgr.getIns().sendLoginLogNew(gameInfo, gameVer);
    }

    public void submitGameInfo(GameInfo gameInfo) {
        // Posted so the channel call runs on the main thread; its result is only logged.
        send(MSG_SUBMIT_GAMEINFO, gameInfo);
    }

    public void sendPayLog(String userId, int userMoney, int userLv, String gameVer, String orderId,
                           String orderPayType, int orderPrice, String orderGetType, int orderGetCount) {
        SlotDataLogMgr.getIns().sendPayLog(userId, userMoney, userLv, gameVer, orderId, orderPayType,
                orderPrice, orderGetType, orderGetCount);
    }

    public void onReward(double virtualCurrencyAmount, String reason) {
        SlotDataLogMgr.getIns().onReward(virtualCurrencyAmount, reason);
    }

    public void onPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
        SlotDataLogMgr.getIns().onPurchase(item, itemNumber, priceInVirtualCurrency);
    }

    public void logout() {
        // The result goes to logoutCallback, and is dropped when none is set.
        send(MSG_LOGOUT);
    }

    public boolean getSupportLogout() {
        return curSdk() != null && curSdk().supportLogout();
    }

    public void setLogoutCallback(ISlotCallback callback) {
        logoutCallback = callback;
    }

    /**
     * 广告结果（SlotConst.AdsRetType）的回调，见 SlotAdsMgr
     */
    public void setAdsCallback(ISlotCallback callback) {
        adsCallback = callback;
    }

    public boolean isSupportShowAccountCenter() {
        return curSdk() != null && curSdk().supportAccountCenter();
    }

    public void showAccountCenter() {
        send(MSG_SHOWACCOUNTCENT);
    }

    public JsonToClient getJtc() {
        return jtc;
    }

    public void setJtc(JsonToClient jtc) {
        this.jtc = jtc;
    }

    /**
     * Built from the param list, not sdkMap, so channels whose adapter failed to create are still
     * listed.
     */
    public List<SlotSdkId> getSupportLoginTypes() {
        List<SlotSdkId> list = new ArrayList<SlotSdkId>();
        for (SdkParamServer sps : SlotParamMgr.getInstance().getSdkParamList()) {
            if (sps.getSdkParam().isSupportType(SlotInnerConst.SUPPORT_LOGIN)) {
                list.add(new SlotSdkId(sps.getSdkParam().getSdkId()));
            }
        }
        return list;
    }

    /**
     * 结果为 ExitRetType.SDK_EXIT（渠道显示退出界面）或 GAME_EXIT（游戏自己退出）
     */
    public void OnNewExit(ISlotCallback callback) {
        // Runs on the caller's thread, unlike logout or showAccountCenter, which go through
        // mHandler.
        curSdk().exit(ctx, callback);
    }

    public void onExitRealse() {
        for (SlotSdkBase<?> sdk : sdkMap.values()) {
            sdk.onExitRealse();
        }
    }

    public boolean supportOther() {
        return curSdk().supportOther();
    }

    public Object other(String key) {
        // Goes to the current channel on the caller's thread; the base class answers FALSE for any
        // key.
        return curSdk().other(key);
    }

    /**
     * 可在任意线程调用
     */
    public void showTip(String tip) {
        send(MSG_TIP, tip);
    }

    public Context getCtx() {
        return ctx;
    }

    public void setPreLog(String preLog) {
        this.preLog = preLog;
    }

    private String getGameId() {
        return String.valueOf(jtc.getDcGameKindId());
    }

    private void waitInit() {
        // The while loop re-checks isInit after every wake, so a wake without isInit set keeps
        // waiting.
        synchronized (slotLoadConifgLock) {
            while (!isInit) {
                try {
                    slotLoadConifgLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private SlotSdkBase<?> findSdk(int sdkId, int type) {
        // Example: slotLogin 0, with channel 3 supporting pay only and channel 5 supporting login
        // and pay. Key 0 is missing, so the first login channel in order, 5, is returned. null
        // means no channel supports the type.
        if (sdkMap.containsKey(sdkId) && sdkMap.get(sdkId).getParam().isSupportType(type)) {
            return sdkMap.get(sdkId);
        }
        for (SlotSdkBase<?> sdk : sdkMap.values()) {
            if (sdk.getParam().isSupportType(type)) {
                return sdk;
            }
        }
        return null;
    }

    // 登录过的渠道，未登录时为默认登录渠道
    private SlotSdkBase<?> curSdk() {
        // After a login this stays on that channel, even when slotLogin changes later.
        return sdkMap.containsKey(loginSdkId) ? sdkMap.get(loginSdkId) : findSdk(slotLogin, SlotInnerConst.SUPPORT_LOGIN);
    }

    private void send(int what, Object... obj) {
        // The varargs array becomes msg.obj; send(MSG_LOGOUT) sends an empty array.
        mHandler.obtainMessage(what, obj).sendToTarget();
    }

    // 渠道的结果以消息 what {retType, dataObj, desc} 回到主线程
    private ISlotCallback back(final int what) {
        // Channel results can arrive on any thread; reposting them through mHandler gets the
        // game's callbacks onto the main thread. onCallback(1, info, "ok") becomes message what
        // {1, info, "ok"}.
        return new ISlotCallback() {
            @Override
            public void onCallback(int retType, Object dataObj, String desc) {
                send(what, retType, dataObj, desc);
            }
        };
    }

    private void onMessage(int what, Object[] obj) {
        switch (what) {
            case MSG_LOGIN:
                // obj is {sdkId, callback}. loginSdkId is set before the login result arrives, so
                // curSdk already refers to this channel.
                loginSdkId = (Integer) obj[0];
                loginCallback = (ISlotCallback) obj[1];
                sdkMap.get(loginSdkId).login(ctx, back(MSG_LOGIN_BACK));
                break;
            case MSG_LOGIN_BACK:
                loginCallback.onCallback((Integer) obj[0], obj[1], (String) obj[2]);
                break;
            case MSG_INIT_CON_FINISH:
                // obj is {SubPkgConfigRes, sdkId, callback}; the callback reaches MSG_LOGIN
                // through the tips dialog.
                showTips((SubPkgConfigRes) obj[0], (Integer) obj[1], (ISlotCallback) obj[2]);
                break;
            case MSG_PRE_PAY_FINISH:
                // obj is {Boolean ok, String error, ISlotPay, ServerPayInfo}. The request and game
                // info come from the fields that the latest pay call stored.
                if ((Boolean) obj[0]) {
                    ((ISlotPay) obj[2]).pay(ctx, (ServerPayInfo) obj[3], payInfo, payGameInfo, back(MSG_PAY_BACK));
                } else {
                    payCallback.onCallback(SlotConst.PayRet.PAY_FAIL, null, (String) obj[1]);
                }
                break;
            case MSG_PAY_BACK:
                payCallback.onCallback((Integer) obj[0], obj[1], (String) obj[2]);
                break;
            case MSG_SUBMIT_GAMEINFO:
                curSdk().submitGameInfo(ctx, (GameInfo) obj[0], new ISlotCallback() {
                    @Override
                    public void onCallback(int retType, Object dataObj, String desc) {
                        SLog.i("submitGameInfo ret:" + retType + " " + desc);
                    }
                });
                break;
            case MSG_LOGOUT:
                curSdk().logout(ctx, back(MSG_LOGOUT_BACK));
                break;
            case MSG_LOGOUT_BACK:
                if (logoutCallback != null) {
                    logoutCallback.onCallback((Integer) obj[0], obj[1], (String) obj[2]);
                }
                break;
            case MSG_SHOWACCOUNTCENT:
                curSdk().showAccountCenter(ctx);
                break;
            case MSG_ADS:
                // obj[0] is a boxed sdkId used directly as the map key. All four ads results go
                // through MSG_ADS_BACK to the one adsCallback.
                sdkMap.get(obj[0]).requestAds(ctx, (ViewGroup) obj[1], (Integer) obj[2], back(MSG_ADS_BACK));
                break;
            case MSG_ADS_QUERY:
                sdkMap.get(obj[0]).queryPoints(ctx, (Integer) obj[1], back(MSG_ADS_BACK));
                break;
            case MSG_ADS_CONSUME:
                sdkMap.get(obj[0]).consumePoint(ctx, (Integer) obj[1], (Integer) obj[2], back(MSG_ADS_BACK));
                break;
            case MSG_ADS_AWARD:
                sdkMap.get(obj[0]).awardPoints(ctx, (Integer) obj[1], (Integer) obj[2], back(MSG_ADS_BACK));
                break;
            case MSG_ADS_BACK:
                if (adsCallback != null) {
                    adsCallback.onCallback((Integer) obj[0], obj[1], (String) obj[2]);
                }
                break;
            case MSG_TIP:
                SLog.i((String) obj[0]);
                // The line goes to the run log even when no overlay is shown, so it appears once
                // show runs; the toast appears only in debug mode.
                SlotFloatWindow.getInstance().addRunLog((String) obj[0]);
                if (isDebug && ctx != null) {
                    Toast.makeText(ctx, (String) obj[0], Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 登录前的子包推荐页：确定记一次点击并打开子包地址，可关闭时取消后继续登录
     */
    private void showTips(final SubPkgConfigRes cfg, final int sdkId, final ISlotCallback callback) {
        // The dialog cannot be cancelled, so only its buttons act. OK does not close it: every
        // press counts one more click and opens subPkgUrl in an ACTION_VIEW. Cancel is shown only
        // when ifCanClose is 1, and only cancel continues the login.
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(ResUtil.getLayoutId(ctx, "slot_tips_window"));
        dialog.setCancelable(false);
        ((WebView) dialog.findViewById(ResUtil.getId(ctx, "slot_tips_wb"))).loadUrl(cfg.getTipPageUrl());
        dialog.findViewById(ResUtil.getId(ctx, "slot_tips_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncTaskProxy.updateClickCount(String.valueOf(cfg.getConfigId()));
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cfg.getSubPkgUrl())));
            }
        });
        View cancel = dialog.findViewById(ResUtil.getId(ctx, "slot_tips_cancle"));
        cancel.setVisibility(cfg.getIfCanClose() == 1 ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This runs on the main thread and still goes through the queue, so MSG_LOGIN is
                // handled like any other message.
                send(MSG_LOGIN, sdkId, callback);
            }
        });
        dialog.show();
    }
}
