/*
 * Base class for a channel's SDK adapter. SlotMgr builds each adapter from its class name with the
 * no-argument constructor, then calls setParam with the channel's JSON, setEncData and init, in
 * that order. Login is the only abstract feature. Every other method has a default that reports
 * failure, success or game-side exit to the callback, or does nothing, so an adapter overrides
 * only what its channel supports.
 */
package com.jalrimex.slot.common.base;

import android.app.Activity;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.jalrimex.slot.common.constant.SlotConst;
import com.jalrimex.slot.common.entry.GameInfo;
import com.jalrimex.slot.common.face.ISlotCallback;
import com.jalrimex.slot.common.param.SdkParam;

/**
 * 渠道 sdk 基类，由 SdkParam.sdkProxyClass 按类名创建；支付渠道同时实现 ISlotPay。
 * 渠道不支持的功能按默认实现回调失败。
 */
public abstract class SlotSdkBase<T extends SdkParam> {

    /**
     * Null until setParam; SlotMgr reads getParam().isSupportType and getSdkId on every adapter it
     * keeps.
     */
    private T param;
    private String encData;

    public T getParam() {
        return param;
    }

    /**
     * Parsing needs the concrete parameter class at runtime, and the generic T alone does not give
     * it.
     */
    public abstract Class<T> getParamClass();

    public void setParam(String json) {
        // fastjson maps the JSON into the class that getParamClass returns.
        param = JSON.parseObject(json, getParamClass());
    }

    public String getEncData() {
        return encData;
    }

    public void setEncData(String encData) {
        this.encData = encData;
    }

    public void init(Activity activity) {

    }

    /**
     * 结果用 SlotConst.LoginRetType 回调，成功时 dataObj 为 LoginInfo
     */
    public abstract void login(Activity activity, ISlotCallback callback);

    public boolean supportLogout() {
        return false;
    }

    public void logout(Activity activity, ISlotCallback callback) {
        // SlotMgr still routes logout here when the channel lacks it, so the game gets LOGOUT_FAIL
        // rather than no answer.
        callback.onCallback(SlotConst.LogoutRetType.LOGOUT_FAIL, null, "not support");
    }

    public boolean supportAccountCenter() {
        return false;
    }

    public void showAccountCenter(Activity activity) {

    }

    public void submitGameInfo(Activity activity, GameInfo gameInfo, ISlotCallback callback) {
        // Reports success without sending anything; SlotMgr only logs the result.
        callback.onCallback(SlotConst.SubmitRetType.SUBMIT_SUC, null, "");
    }

    /**
     * 渠道没有退出界面时由游戏自己退出
     */
    public void exit(Activity activity, ISlotCallback callback) {
        // GAME_EXIT tells the game to close itself.
        callback.onCallback(SlotConst.ExitRetType.GAME_EXIT, null, "");
    }

    public void onExitRealse() {

    }

    public void requestAds(Activity activity, ViewGroup adsContainer, int adsType, ISlotCallback callback) {
        // The ads defaults pass adsType as dataObj, so the shared ads callback can tell which
        // request failed.
        callback.onCallback(SlotConst.AdsRetType.ADS_FAIL, adsType, "not support");
    }

    public void queryPoints(Activity activity, int adsType, ISlotCallback callback) {
        callback.onCallback(SlotConst.AdsRetType.ADS_QUERY_FAIL, adsType, "not support");
    }

    public void consumePoint(Activity activity, int adsType, int point, ISlotCallback callback) {
        callback.onCallback(SlotConst.AdsRetType.ADS_CONSUME_FAIL, adsType, "not support");
    }

    public void awardPoints(Activity activity, int adsType, int point, ISlotCallback callback) {
        callback.onCallback(SlotConst.AdsRetType.ADS_AWARD_FAIL, adsType, "not support");
    }

    public boolean supportOther() {
        return false;
    }

    public Object other(String key) {
        // Returns FALSE for any key.
        return Boolean.FALSE;
    }
}
