/*
 * Forwards the game's ad requests (show ads, query, consume and award points) to SlotMgr's shared
 * handler as Messages, so the ad SDK work runs on that handler's thread and not the caller's. Each
 * method logs the request, then packs its arguments into an Object array that the MSG_ADS
 * receivers read by position.
 */
package com.jalrimex.slot.common.mgr;

import android.os.Message;
import android.view.ViewGroup;

import com.jalrimex.slot.common.constant.SlotMsgConst;
import com.jalrimex.slot.common.utils.SLog;

/**
 * 广告管理工具类
 */
public class SlotAdsMgr {
    /**
     * Created lazily on first getInstance call; it holds no state of its own.
     */
    private static SlotAdsMgr instance;


    public static SlotAdsMgr getInstance() {
        if (instance == null) {
            instance = new SlotAdsMgr();
        }
        return instance;
    }

    /**
     * 请求广告
     */
    public void requestAds(int iSdkId, ViewGroup adsContainer, int adsType) {
        SLog.i("User want ads iSdkId:" + iSdkId);
        Message msg = new Message();
        msg.what = SlotMsgConst.MSG_ADS;
        // The layout here is sdk id, container, ad type; MSG_ADS_QUERY carries only sdk id and ad
        // type.
        msg.obj = new Object[]{iSdkId, adsContainer, adsType};
        SlotMgr.getInstance().mHandler.sendMessage(msg);
    }

    public void queryPoints(int iSdkId, int adsType){
        SLog.i("User want query point iSdkId:" + iSdkId);
        Message msg = new Message();
        msg.what = SlotMsgConst.MSG_ADS_QUERY;
        msg.obj = new Object[]{iSdkId, adsType};
        SlotMgr.getInstance().mHandler.sendMessage(msg);
    }

    public void consumePoint(int iSdkId, int adsType, int point){
        SLog.i("User want consume point :" + point);
        Message msg = new Message();
        msg.what = SlotMsgConst.MSG_ADS_CONSUME;
        // Consume and award share the layout sdk id, ad type, point and differ only in the message
        // code.
        msg.obj = new Object[]{iSdkId, adsType, point};
        SlotMgr.getInstance().mHandler.sendMessage(msg);
    }

    public void awardPoints(int iSdkId, int adsType, int point){
        SLog.i("User want award point :" + point);
        Message msg = new Message();
        msg.what = SlotMsgConst.MSG_ADS_AWARD;
        msg.obj = new Object[]{iSdkId, adsType, point};
        SlotMgr.getInstance().mHandler.sendMessage(msg);
    }
}
