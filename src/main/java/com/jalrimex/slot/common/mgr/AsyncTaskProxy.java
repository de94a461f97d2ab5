/*
 * Runs the slot SDK's network calls off the calling thread and reports back by posting Message
 * objects to a Handler, so the follow-up work runs wherever that Handler's handleMessage runs.
 * asyncTask fetches a server order and posts MSG_PRE_PAY_FINISH. initTipsAndLogin fetches tip
 * settings and posts either MSG_INIT_CON_FINISH or MSG_LOGIN. updateClickCount posts a click and
 * only logs the reply. initParams starts a loop that refreshes the static SlotMgr.slotLogin and
 * slotPay flags, sets SlotMgr.isInit, and wakes threads waiting on SlotMgr.slotLoadConifgLock.
 */
package com.jalrimex.slot.common.mgr;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrimex.slot.common.base.SlotSdkBase;
import com.jalrimex.slot.common.constant.SlotInnerConst;
import com.jalrimex.slot.common.constant.SlotMsgConst;
import com.jalrimex.slot.common.entry.GameInfo;
import com.jalrimex.slot.common.entry.ServerPayInfo;
import com.jalrimex.slot.common.entry.SubPkgConfigRes;
import com.jalrimex.slot.common.entry.UserPayInfo;
import com.jalrimex.slot.common.face.ISlotCallback;
import com.jalrimex.slot.common.face.ISlotPay;
import com.jalrimex.slot.common.utils.HttpHelper;
import com.jalrimex.slot.common.utils.SLog;
import com.jalrimex.slot.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 异步任务功能代理
 */
public class AsyncTaskProxy implements SlotMsgConst {

    // 异步任务
    public static void asyncTask(final UserPayInfo payInfo,
                                 final int iSdkId,
                                 final ISlotPay payInst,
                                 final SlotSdkBase<?> baseInst,
                                 final Handler mHandler,
                                 final GameInfo gameInfo){
        // AsyncTask.execute queues the Runnable on AsyncTask's default executor, so the request
        // never blocks the caller's thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // These defaults are what gets posted on failure: suc false, the exception text
                // (which can be null) and a null order.
                boolean suc = false;
                String msgStr = "";
                ServerPayInfo serverPayInfo = null;
                try {
                    // prePayOtherParam and getParam are called here on the background thread
                    // inside the try, so an exception from them is also reported as a failed
                    // pre-pay.
                    serverPayInfo = SlotPayHelper.getSlotOrder(payInfo,
                            iSdkId,
                            payInst.prePayOtherParam(),
                            baseInst.getParam(), gameInfo);
                    suc = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    msgStr = e.getMessage();
                }
                Message msgNew = new Message();
                msgNew.what = MSG_PRE_PAY_FINISH;
                // The receiver of MSG_PRE_PAY_FINISH unpacks this array by position: success flag,
                // message, pay instance, order info, sdk id. Keep the order in step with it.
                msgNew.obj = new Object[]{suc, msgStr, payInst, serverPayInfo, iSdkId};
                // The message is sent on both the success and the failure path, so the receiver
                // must check the flag before using the order.
                mHandler.sendMessage(msgNew);
            }
        });
    }

    public static void initTipsAndLogin(final String gameId,
                                        final String chId,
                                        final String gameVer,
                                        final Handler mHandler,
                                        final int sdkId,
                                        final ISlotCallback callback){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // If initTipsParams throws, tipsRes stays empty and the flow drops to the
                // direct-login branch.
                String tipsRes = "";
                try {
                    tipsRes = SlotPayHelper.initTipsParams(gameId, chId, gameVer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every path sends exactly one message. It is MSG_INIT_CON_FINISH only when the code
                // is "S" and state is 1; an empty reply, a failed request or any other code falls
                // back to MSG_LOGIN, a direct login.
                if(StringUtils.isNotEmpty(tipsRes) && tipsRes.contains("code")){
                    // The reply is parsed twice: once generically to read code, then into
                    // SubPkgConfigRes; for example {"code":"s","state":1} matches because the
                    // comparison ignores case, and posts MSG_INIT_CON_FINISH.
                    if("S".equalsIgnoreCase(JSON.parseObject(tipsRes).getString("code"))){
                        SubPkgConfigRes configRes = JSON.parseObject(tipsRes, SubPkgConfigRes.class);
                        if(configRes.getState() == 1){
                            // 此时需要展示推荐配置
                            Message msgNew = new Message();
                            msgNew.what = MSG_INIT_CON_FINISH;
                            // This array is configRes, sdkId, callback, while the MSG_LOGIN arrays
                            // below are sdkId, callback; receivers read them by position.
                            msgNew.obj = new Object[]{configRes, sdkId, callback};
                            mHandler.sendMessage(msgNew);
                        }else{
                            // 直接登录操作
                            Message msg = new Message();
                            msg.what = MSG_LOGIN;
                            msg.obj = new Object[]{sdkId, callback};
                            mHandler.sendMessage(msg);
                        }
                    }else{
                        // 直接登录操作
                        Message msg = new Message();
                        msg.what = MSG_LOGIN;
                        msg.obj = new Object[]{sdkId, callback};
                        mHandler.sendMessage(msg);
                    }
                }else{
                    // 直接登录操作
                    Message msg = new Message();
                    msg.what = MSG_LOGIN;
                    msg.obj = new Object[]{sdkId, callback};
                    mHandler.sendMessage(msg);
                }
            }
        });
    }
    // 异步任务，更新推荐点击事件数目
    public static void updateClickCount(final String configId){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("configId", configId);
                try {
                    // getJtc() and the post both sit inside the try, so any failure is only logged
                    // and nothing reaches the caller.
                    String res = HttpHelper.URLPost(SlotMgr.getInstance().getJtc().getServerHost()
                            + SlotInnerConst.UPDATE_CLICK_URL, params);
                    SLog.i("更新点击事件返回：" + res);
                } catch (Exception e) {
                    SLog.i("更新点击事件失败");
                }
            }
        });
    }

    // 异步线程，每隔5分钟刷新一次参数配置
    public static void initParams(final String gameId,
                                  final String chId,
                                  final String gameVer,
                                  final Handler mHandler,
                                  final Context context){
        // A dedicated thread queues one fetch, sleeps 1000*60*5 = 300000 ms (five minutes), then
        // repeats forever; it does not wait for the queued fetch to finish.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true){
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String res = "";
                            try {
                                res = SlotPayHelper.initParams(gameId, chId, context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // On a failed fetch the SlotMgr flags are left as they were, so after
                            // an earlier success the last fetched values stay in force.
                            if(StringUtils.isEmpty(res) || !res.contains("errcode")){
                                SLog.i("获取参数失败，启用默认配置");
                            } else {
                                JSONObject jsonObject = JSON.parseObject(res);
                                if(jsonObject.containsKey("errcode") &&
                                        jsonObject.getIntValue("errcode") == 0){
                                    SlotMgr.slotLogin = jsonObject.getIntValue("slotLogin");
                                    SlotMgr.slotPay = jsonObject.getIntValue("slotPay");
                                    SLog.i("获取参数成功");
                                }else{
                                    SLog.i("获取参数失败，启用默认配置");
                                }
                            }
                            SLog.i("当前参数配置：slotLogin=[" + SlotMgr.slotLogin
                                    + "],slotPay=[" + SlotMgr.slotPay + "]");
                            // isInit is set after every attempt, successful or not, and before
                            // notifyAll, so woken waiters see it as true and are never held back
                            // by a failed fetch.
                            SlotMgr.isInit = true;
                            // 唤醒所有线程
                            synchronized (SlotMgr.slotLoadConifgLock){
                                // notifyAll must be called while holding the same lock the waiters
                                // use, otherwise it throws IllegalMonitorStateException.
                                SlotMgr.slotLoadConifgLock.notifyAll();
                            }
                        }
                    });
                    try {
                        Thread.sleep(1000 * 60 * 5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // initParams returns at once; each call starts another endless refresh thread.
        thread.start();
    }
}
