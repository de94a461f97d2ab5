/*
 * Bridges a Unity game to the Slot channel SDK through one shared instance: Unity calls the public
 * methods, which mostly forward to the SlotMgr singleton, and SDK results come back in anonymous
 * ISlotCallback objects that pass them on through UnitySendMessage to a named GameObject. Init
 * must run first, because it stores the Activity context, which LoginWithCheck and InitTalkingData
 * read, and caches the game version. SetUnityGameObjectName must run before any callback fires, or
 * callUnityFunc throws inside the callback. LoginWithCheck runs a package check before Login; the
 * TalkingData methods call TalkingDataAppCpa directly and skip SlotMgr.
 */
package com.telvonor.xgamecq;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.jalrimex.slot.common.constant.SlotConst;
import com.jalrimex.slot.common.entry.GameInfo;
import com.jalrimex.slot.common.entry.UserPayInfo;
import com.jalrimex.slot.common.face.ISlotCallback;
import com.jalrimex.slot.common.mgr.SlotMgr;
import com.jalrimex.slot.common.param.LoginInfo;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.pelnemex.tp.pkgcheck.face.ICheckResult;
import com.pelnemex.tp.pkgcheck.mgr.TpPkgCheckMgr;
import com.unity3d.player.UnityPlayer;

/**
 * All callbacks created here close over this one instance, so the context and GameObject name they
 * use are whatever was last set on it.
 */
public class SlotSDKMgr {

    /**
     * Null until Init runs; LoginWithCheck casts it to Activity and InitTalkingData hands it to
     * TalkingData, so both need Init to have run first.
     */
    private Context context;
    private String Tag="com.telvonor.xgamecq.MainActivity";
    /**
     * Target GameObject for every UnitySendMessage; left null until SetUnityGameObjectName runs,
     * and a later call replaces it for all later callbacks.
     */
    private String unityGameObjectName;
    /**
     * Set once in Init from Helper and passed to initSlot; SendLoginLog and SendPayLog take their
     * own gameVer argument instead of reading this field.
     */
    private String gameVer;
    private static SlotSDKMgr instance;

    private SlotSDKMgr() {
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static SlotSDKMgr getInstance() {
        if (instance == null) {
            instance = new SlotSDKMgr();
        }

        return instance;
    }

    public void SetUnityGameObjectName(String unityGameName) {
        unityGameObjectName = unityGameName;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one throws here. Because this runs
     * inside SDK callbacks, the exception surfaces in the SDK's callback thread, not in the Unity
     * call that started the flow.
     */
    public void callUnityFunc(String methodName, String param) {
        if (TextUtils.isEmpty(unityGameObjectName)) {
            throw new NullPointerException("gameObject is null, please set gameObject first");
        }
        UnityPlayer.UnitySendMessage(unityGameObjectName, methodName, param);
    }

    public String GetGameVer() {
        return gameVer;
    }


    /**
     * Slot 初始化
     *
     * @param activity 主Activity
     * @param isDebug 测试模式开关，true为打开测试模式，false则关闭
     */
    public void Init(Activity activity,boolean isDebug) {
        Helper.SetContext(activity);
        // The version name read here is cached and also reported to initSlot, so GetGameVer
        // returns the value the SDK was initialised with.
        gameVer = Helper.GetVersionName();
        context=activity;
        // SlotMgr must be initialised here before any other SlotMgr call in this class, since they
        // read its config through getJtc and its other getters.
        SlotMgr.getInstance().initSlot(activity,gameVer,isDebug);
        Log.d(Tag,"Init Begin: debug_"+isDebug+", gameVer_"+gameVer);
    }

    /**
     * 登录方法，先作包检查，检查通过后再登录
     *
     */
    public void LoginWithCheck() {
        // The channel id string from GetDiyChId is parsed as an int, so a value such as "1024"
        // becomes 1024, while a null or non-numeric id throws NumberFormatException before the
        // check starts. On success the check leads straight to Login; on failure no login is
        // tried.
        TpPkgCheckMgr.getInstance()
                .initTpPkgCheck((Activity) context, SlotMgr.getInstance().getJtc().getDcGameKindId(),
                        Integer.parseInt(this.GetDiyChId()), new ICheckResult() {
                            @Override
                            public void onSuc() {
                                Log.d(Tag,"package check success");
                                Login();
                            }

                            @Override
                            public void onFal() {
                                Log.d(Tag,"package check failed");
                                // Sends the same onLoginFailed message that Login uses, with JSON
                                // {"desc":"package check failed"}, so Unity handles a failed check
                                // and a failed login alike.
                                JSONObject json=new JSONObject();
                                json.put("desc","package check failed");
                                callUnityFunc("onLoginFailed",json.toString());
                            }
                        });
    }

    /**
     * 登录方法
     *
     */
    public void Login() {
        Log.d(Tag,"Login Called");
        // Only LOGIN_SUC and LOGIN_FAIL are passed on to Unity; any other return type is silently
        // dropped.
        SlotMgr.getInstance().login(new ISlotCallback() {
            @Override
            public void onCallback(int iLoginRetType, Object dataObj, String desc) {
                if (iLoginRetType == SlotConst.LoginRetType.LOGIN_SUC) {
                    Log.d(Tag,"Login Success");
                    // On success dataObj is cast to LoginInfo; a different object type would throw
                    // ClassCastException here.
                    LoginInfo info=(LoginInfo)dataObj;

                    JSONObject json=new JSONObject();
                    try {
                        // Each nullable object field is replaced by "" so every key is always
                        // present in the JSON; loginTime is sent as its getTime() value, while
                        // loginStatus, sdkId and childId are written as they are.
                        json.put("slotOpenid",info.getSlotOpenid() == null ? "" : info.getSlotOpenid());
                        json.put("slotToken",info.getSlotToken() == null ? "" : info.getSlotToken());
                        json.put("sdkOpenid",info.getSdkOpenid() == null ? "" : info.getSdkOpenid());
                        json.put("sdkParam",info.getSdkParam() == null ? "" : info.getSdkParam());
                        json.put("loginTime",info.getLoginTime() == null ? "" : info.getLoginTime().getTime());
                        json.put("loginStatus",info.getLoginStatus());
                        json.put("sdkId",info.getSdkId());
                        json.put("childId",info.getChildId());
                        json.put("gameId",info.getGameId() == null ? "" : info.getGameId());
                        json.put("dataJson",info.getDataJson() ==null ? "" : info.getDataJson());
                        json.put("desc",desc);
                    } catch (Exception e) {
                        // If building the JSON fails, the stack trace is printed and the fields
                        // added so far are still sent to Unity.
                        e.printStackTrace();
                    }

                    callUnityFunc("onLoginSuccess",json.toString());

                } else if (iLoginRetType == SlotConst.LoginRetType.LOGIN_FAIL) {
                    Log.d("MainActivity","Login Failed");
                    JSONObject json=new JSONObject();
                    try {
                        // Only desc is sent on failure, so Unity receives {"desc": ...}.
                        json.put("desc",desc);
                    } catch (Exception e) {
                    }

                    callUnityFunc("onLoginFailed",json.toString());
                }
            }
        });
    }
    //------------send login log info to slot------------------//

    /**
     * 发送登陆游戏玩家信息
     *
     * @param accountId    玩家账号ID
     * @param roleId       玩家角色id
     * @param roleName     玩家角色名称
     * @param roleLevel    玩家角色等级
     * @param vipLevel     vip等级
     * @param userMoney    游戏币数量
     * @param serverId     当前服务器id
     * @param serverName   当前服务器名称
     * @param createTime   角色创建时间
     * @param roleLevelMTime  角色等级变更时间
     * @param allianceId   帮派ID
     * @param allianceName 帮派名称
     * @param guildLevel   帮派等级
     * @param guildLeader  帮派领袖名字
     * @param extraData    其他信息
     * @param gameVer      游戏版本
     */

    public void SendLoginLog(String accountId,String roleId,String roleName,String roleLevel,String vipLevel,int userMoney,
                             String serverId,String serverName,String createTime,
                             String roleLevelMTime, String allianceId, String allianceName, String guildLevel,String guildLeader,
                             String extraData,String gameVer) {
        // Copies the role data into a GameInfo; serverId and serverName go into the zone fields
        // and the alliance values into the guild fields, and gameVer is passed separately to
        // sendLoginLog.
        Log.d(Tag,"SendLoginLog Called");
        GameInfo gameInfo=new GameInfo();
        gameInfo.setAccountId(accountId);
        gameInfo.setRoleId(roleId);
        gameInfo.setRoleName(roleName);
        gameInfo.setRoleLevel(roleLevel);
        gameInfo.setVipLevel(vipLevel);
        gameInfo.setUserMoney(userMoney);
        gameInfo.setZoneId(serverId);
        gameInfo.setZoneName(serverName);
        gameInfo.setRoleCTime(createTime);
        gameInfo.setRoleLevelMTime(roleLevelMTime);
        gameInfo.setGuildId(allianceId);
        gameInfo.setGuildName(allianceName);
        gameInfo.setGuildLevel(guildLevel);
        gameInfo.setGuildLeader(guildLeader);
        gameInfo.setExtraData(extraData);
        SlotMgr.getInstance().sendLoginLog(gameInfo, gameVer);
    }
    ///------------------send game info to slot--------------------------//

    /**
     * 发送游戏内部信息
     *
     * @param accountId    玩家账号ID
     * @param roleId       玩家角色id
     * @param roleName     玩家角色名称
     * @param roleLevel    玩家角色等级
     * @param vipLevel     vip等级
     * @param userMoney    游戏币数量
     * @param serverId     当前服务器id
     * @param serverName   当前服务器名称
     * @param createTime   角色创建时间
     * @param roleLevelMTime  角色等级变更时间
     * @param allianceId   帮派ID
     * @param allianceName 帮派名称
     * @param guildLevel   帮派等级
     * @param guildLeader  帮派领袖名字
     * @param fightData    战斗信息
     * @param extraData    其他信息
     */

    public void SubmitGameInfo(String accountId,String roleId,String roleName,String roleLevel,String vipLevel,int userMoney,
                               String serverId,String serverName,String createTime,
                               String roleLevelMTime, String allianceId, String allianceName, String guildLevel,String guildLeader,String fightData,
                               String extraData) {
        // Fills a GameInfo with the same field mapping as SendLoginLog plus fightData, and submits
        // it without a game version.
        Log.d(Tag,"SubmitGameInfo Called");
        GameInfo gameInfo=new GameInfo();

        gameInfo.setAccountId(accountId);
        gameInfo.setRoleId(roleId);
        gameInfo.setRoleName(roleName);
        gameInfo.setRoleLevel(roleLevel);
        gameInfo.setVipLevel(vipLevel);
        gameInfo.setUserMoney(userMoney);
        gameInfo.setZoneId(serverId);
        gameInfo.setZoneName(serverName);
        gameInfo.setRoleCTime(createTime);
        gameInfo.setRoleLevelMTime(roleLevelMTime);
        gameInfo.setGuildId(allianceId);
        gameInfo.setGuildName(allianceName);
        gameInfo.setGuildLevel(guildLevel);
        gameInfo.setGuildLeader(guildLeader);
        gameInfo.setFightData(fightData);
        gameInfo.setExtraData(extraData);
        SlotMgr.getInstance().submitGameInfo(gameInfo);
    }

    //-------------------user pay api------------------------------//

    /**
     * 用户支付接口
     *
     * @param accountId    玩家账号ID
     * @param roleId       玩家角色id
     * @param roleName     玩家角色名称
     * @param roleLevel    玩家角色等级
     * @param vipLevel     vip等级
     * @param userMoney    游戏币数量
     * @param serverId     当前服务器id
     * @param serverName   当前服务器名称
     * @param createTime   角色创建时间
     * @param roleLevelMTime 角色等级变更时间
     * @param allianceId   帮派ID
     * @param allianceName 帮派名称
     * @param guildLevel   帮派等级
     * @param guildLeader  帮派领袖名字
     * @param extraData    其他信息
     * @param price        商品价格
     * @param count        购买商品数量
     * @param productName  商品名称
     * @param fixProductDiyId 自定义商品ID
     * @param callbackUrl  商家的回调URL
     * @param orderNum     商家订单编号
     * @param ext          商品扩展信息
     * @param sdkId        sdkId，为0时使用默认支付
     * @param moneyCardNum 商品个数
     */

    public void Pay(String accountId, String roleId, String roleName, String roleLevel, String vipLevel, int userMoney, String serverId, String serverName, String createTime, String roleLevelMTime, String allianceId,
                    String allianceName, String guildLevel, String guildLeader, String extraData, int price, int count, String productName, String fixProductDiyId,
                    String callbackUrl, String orderNum, String ext, int sdkId, String moneyCardNum) {
        // Order data goes into a UserPayInfo and role data into a GameInfo with the same mapping
        // as SendLoginLog; both travel with the callback into SlotMgr.pay.
        Log.d(Tag,"Pay Begin:");
        final UserPayInfo upi = new UserPayInfo();
        upi.setExt(ext);
        upi.setCallbackUrl(callbackUrl);
        upi.setFixProductDiyId(fixProductDiyId);
        upi.setProductName(productName);
        upi.setPrice(price);
        upi.setCount(count);
        upi.setOrderNum(orderNum);
        upi.setMoneyCardNum(moneyCardNum);
        GameInfo gameInfo = new GameInfo();
        gameInfo.setAccountId(accountId);
        gameInfo.setRoleId(roleId);
        gameInfo.setRoleName(roleName);
        gameInfo.setRoleLevel(roleLevel);
        gameInfo.setVipLevel(vipLevel);
        gameInfo.setUserMoney(userMoney);
        gameInfo.setZoneId(serverId);
        gameInfo.setZoneName(serverName);
        gameInfo.setRoleCTime(createTime);
        gameInfo.setRoleLevelMTime(roleLevelMTime);
        gameInfo.setGuildId(allianceId);
        gameInfo.setGuildName(allianceName);
        gameInfo.setGuildLevel(guildLevel);
        gameInfo.setGuildLeader(guildLeader);
        gameInfo.setExtraData(extraData);

        // Unlike login, pay results forward desc to Unity as a raw string, not wrapped in JSON.
        ISlotCallback clientCallback = new ISlotCallback() {
            @Override
            public void onCallback(int iPayRet, Object dataObj, String desc)  {
                Log.d(Tag,"Pay Callback Called:");
                if (iPayRet == SlotConst.PayRet.PAY_SUC) {
                    // The three outcomes go to onPaySuccess, onPayFailed and onPayCancel; PAY_ING
                    // sends nothing, so Unity hears only the final result.
                    callUnityFunc("onPaySuccess",desc);

                } else if (iPayRet == SlotConst.PayRet.PAY_FAIL) {
                    callUnityFunc("onPayFailed", desc);
                } else if (iPayRet == SlotConst.PayRet.PAY_ING) {
                    // payment still in progress: nothing is reported to Unity
                } else if (iPayRet == SlotConst.PayRet.PAY_CANCEL) {
                    callUnityFunc("onPayCancel", desc);
                } else {
                    // Codes outside the four known ones are only logged and never reach Unity.
                    Log.v(Tag, "PayRet Unknown:");
                }
            }
        };

        Log.d(Tag,"Slot Pay Called,pay sdk id is:"+sdkId);
        // A sdkId of 0 uses the overload without an id, which the parameter docs describe as
        // default payment; any other value, for example one taken from GetSdkId, selects that SDK
        // explicitly.
        if (sdkId ==0){
            SlotMgr.getInstance().pay(upi, gameInfo, clientCallback);
        }else {
            SlotMgr.getInstance().pay(sdkId, upi, gameInfo,clientCallback);
        }
    }

    //--------------------------user pay log api---------------------//

    /**
     * 发送订单日志
     *
     * @param userId         玩家账号ID
     * @param userMoney      游戏币数量
     * @param userLv         玩家等级
     * @param gameVer        游戏版本
     * @param orderId        订单ID
     * @param orderPayType   支付类型
     * @param orderPrice     支付金额
     * @param orderType      订单类型
     * @param orderGetCount  获得数量
     */

    public void SendPayLog(String userId, int userMoney, int userLv, String gameVer, final String orderId, final String orderPayType,
                           final int orderPrice, final String orderType, final int orderGetCount) {
        Log.d(Tag,"SendPayLog Called");
        // Forwards the order log unchanged; this method builds no GameInfo, unlike the other log
        // methods.
        SlotMgr.getInstance().sendPayLog(userId, userMoney, userLv, gameVer, orderId, orderPayType, orderPrice, orderType, orderGetCount);
    }

    /**
     * 游戏内部切换帐号接口
     *
     */
    public void Logout() {
        Log.d(Tag,"Logout Called");
        // Only asks SlotMgr to log out; the outcome reaches Unity only through the callback
        // registered by SetLogoutCallback.
        SlotMgr.getInstance().logout();
    }

    /**
     * 检查是否在渠道包支持游戏内注销功能
     *
     */
    public boolean GetSupportLogout() {
        Log.d(Tag,"GetSupportLogout Called");
        return SlotMgr.getInstance().getSupportLogout();
    }

    /**
     * 设置注销回调，结果通知Unity
     *
     */
    public void SetLogoutCallback() {
        // Registers the handler that turns logout results into onLogoutSuccess or onLogoutFailed
        // with desc; other codes are ignored. Call it before Logout so the result has somewhere to
        // go.
        SlotMgr.getInstance().setLogoutCallback(new ISlotCallback() {

            @Override
            public void onCallback(int iRet, Object dataObj, String desc) {
                Log.d(Tag,"LOGOUTCALLBACK Called");
                if (iRet == SlotConst.LogoutRetType.LOGOUT_SUC) {
                    Log.d(Tag,"LOGOUT_SUC");
                    callUnityFunc("onLogoutSuccess",desc);
                } else if (iRet == SlotConst.LogoutRetType.LOGOUT_FAIL) {
                    Log.d(Tag,"LOGOUT_FAIL");
                    callUnityFunc("onLogoutFailed",desc);
                }
            }
        });
    }

    /**
     * 检查是否在渠道包支持游戏内帐号中心功能
     *
     */
    public boolean GetSupportShowAccountCenter() {
        Log.d(Tag,"GetSupportShowAccountCenter Called");
        // Pair with ShowAccountCenter: Unity can check this flag before showing the account
        // center.
        return SlotMgr.getInstance().isSupportShowAccountCenter();
    }

    /**
     * 显示账号帐号中心接口
     *
     */
    public void ShowAccountCenter() {
        Log.d(Tag,"ShowAccountCenter Called");
        SlotMgr.getInstance().showAccountCenter();
    }

    public String GetTalkingDataAppId() {
        Log.d(Tag,"GetTalkingDataAppId Called");
        // Read from the SlotMgr config, so Init must have run first.
        String TalkingDataAppId=SlotMgr.getInstance().getJtc().getTalkingDataAppId();
        Log.d(Tag,TalkingDataAppId);
        return TalkingDataAppId;
    }
    public String GetTalkingDataChId() {
        Log.d(Tag,"GetTalkingDataChId Called");
        // The TalkingData channel comes from the config's dc channel field, which differs from the
        // chId that GetDiyChId returns.
        String TalkingDataChId=SlotMgr.getInstance().getJtc().getDcChannel();
        Log.d(Tag,TalkingDataChId);
        return TalkingDataChId;

    }
    public int GetSdkId() {
        Log.d(Tag,"GetSdkId Called");
        // Only the first supported login type is used.
        return SlotMgr.getInstance().getSupportLoginTypes().get(0).getId();

    }
    /**
     * 获取diyChId
     *
     */
    public String GetDiyChId() {
        Log.d(Tag,"GetDiyChId Called");
        // Returned as a string; LoginWithCheck parses this same value with Integer.parseInt.
        return SlotMgr.getInstance().getJtc().getChId();
    }

    /**
     * 退出游戏，游戏退出时通知Unity
     *
     */
    public void Exit() {
        Log.d(Tag,"OnNewExit Called");
        // GAME_EXIT is reported to Unity as OnGameExit with desc; SDK_EXIT and any other code are
        // only logged or ignored, so Unity gets no message for them.
        SlotMgr.getInstance().OnNewExit(new ISlotCallback() {
            @Override
            public void onCallback(int iRet, Object dataObj, String desc) {
                if (iRet == SlotConst.ExitRetType.GAME_EXIT) {
                    Log.d(Tag,"GAME_EXIT");
                    callUnityFunc("OnGameExit",desc);
                } else if (iRet == SlotConst.ExitRetType.SDK_EXIT) {
                    Log.d(Tag,"SDK_EXIT");
                }
            }
        });
    }

    /**
     * 游戏退出时调用
     *
     */
    public void OnExitRealse() {
        Log.d(Tag,"OnExitRealse Called");
        // Forwards straight to SlotMgr's exit release; it is separate from Exit, which only
        // registers the exit callback.
        SlotMgr.getInstance().onExitRealse();
    }
    public void PayToTalkData(String userId,String orderId,int amount,String currency,String payType){
        // Goes straight to TalkingData without touching SlotMgr, so it works whether or not the
        // Slot login succeeded.
        TalkingDataAppCpa.onPay(userId, orderId,amount, currency, payType);
    }
    public void InitTalkingData(String appId,String secretId){
        // Uses the context stored by Init; if Init has not run, null is passed to TalkingData.
        TalkingDataAppCpa.init(context, appId, secretId);
    }
    public void LoginToTalkData(String value){
        // This and the next two methods pass the given string unchanged to the matching
        // TalkingData event.
        TalkingDataAppCpa.onLogin(value);
    }
    public void CreateRoleToTalkData(String value){
        TalkingDataAppCpa.onCreateRole(value);
    }
    public void RegisterToTalkData(String value){
        TalkingDataAppCpa.onRegister(value);
    }

    //其他功能

    /**
     * 当前渠道包是否支持v+功能
     *
     * @return 返回true即支持，否则不支持
     */
    private boolean supportvPluse() {
        // Both this and supportOppo return the same supportOther result, so they always agree.
        return SlotMgr.getInstance().supportOther();
    }

    /**
     * 当前渠道包是否支持Oppo功能
     *
     * @return 返回true即支持，否则不支持
     */
    private boolean supportOppo() {
        return SlotMgr.getInstance().supportOther();
    }

    private boolean OppoCenterLogin() {
        // The object returned by other("other3") is cast to Boolean and unboxed; a null result
        // throws NullPointerException, and a non-Boolean throws ClassCastException.
        return (Boolean) SlotMgr.getInstance().other("other3");

    }

    private void GotoOppoCenter() {
        // The return value of other("other4") is ignored.
        SlotMgr.getInstance().other("other4");
    }

    /**
     * 调用v+功能
     *
     * @param type 功能类型，1 或 2
     */
    private void vPluseClick(int type) {
        // Type 1 maps to "other1" and 2 to "other2"; any other value makes no call at all.
        if (type == 1)
        {
            SlotMgr.getInstance().other("other1");
        } else if (type == 2)
        {
            SlotMgr.getInstance().other("other2");
        }
    }
}
