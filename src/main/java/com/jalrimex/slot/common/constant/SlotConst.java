/*
 * Groups the integer result codes reported for pay, share, game-info submit, login, logout, exit,
 * money-card, register and ad outcomes into nested holder classes. The same number recurs across
 * groups, and 1 means success for pay, share, submit, login, logout, card and ads. A code is
 * therefore only meaningful together with the group or message it came with.
 */
package com.jalrimex.slot.common.constant;

public class SlotConst
{
    //支付结果类型
    public static class PayRet
    {
        /**
         * Pay codes start at 0 for failure, unlike the share, submit, login, logout, exit and card
         * groups, which start at 1.
         */
        public static int PAY_FAIL = 0;        // 支付失败
        public static int PAY_SUC = 1;		   // 支付成功
        public static int PAY_CANCEL = 2;      // 取消支付
        public static int PAY_ING = 3;         // 正在支付
    }

    //分享结果类型
    public static class ShareRetType
    {
        public static int SHARE_SUC = 1;		// 分享成功
        public static int SHARE_FAIL = 2;		// 分享失败
    }

    //提交游戏结果类型
    public static class SubmitRetType
    {
        public static int SUBMIT_SUC = 1;		// 提交成功
        public static int SUBMIT_FAIL = 2;		// 提交失败
    }

    //登录结果类型
    public static class LoginRetType
    {
        public static int LOGIN_SUC = 1;		// 登录成功
        public static int LOGIN_FAIL = 2;		// 登录失败
    }

    //注销结果类型
    public static class LogoutRetType
    {
        public static int LOGOUT_SUC = 1;		// 注销成功
        public static int LOGOUT_FAIL = 2;		// 注销失败
    }

    //退出结果类型
    public static class ExitRetType
    {
        public static int SDK_EXIT = 1;		// 退出sdk
        public static int GAME_EXIT = 2;		// 退出游戏
    }

    //充值卡结果类型
    public static class MoneyCardRetType
    {
        public static int CARD_SUC = 1;		// 充值成功
        public static int CARD_FAIL = 2;		// 充值失败
    }

    //注册结果类型
    public static class RegisterRetType
    {
        /**
         * Register codes are 3 and 4, not 1 and 2, so they never equal the login success or
         * failure values.
         */
        public static int REGISTER_SUC = 3;		// 注册成功
        public static int REGISTER_FAIL = 4;	// 注册失败
    }

    /**
     * Ad result codes run from 0 to 8: the plain viewing result (0 to 2), then query (3/4),
     * display (5/6) and reward (7/8) pairs, each pair listing success before failure.
     */
    public static class AdsRetType
    {
        public static int ADS_FAIL = 0;		        // 广告失败
        public static int ADS_SUC = 1;              // 观看视频广告成功
        public static int ADS_CANCEL = 2;           //  取消或未看完视频广告
        public static int ADS_QUERY_SUC = 3;        //  查询到广告可以展示
        public static int ADS_QUERY_FAIL = 4;       //  查询到广告已无可以展示
        public static int ADS_CONSUME_SUC = 5;      //  视频广告展示成功
        public static int ADS_CONSUME_FAIL = 6;      //  视频广告展示失败
        public static int ADS_AWARD_SUC = 7;      //  视频广告奖励成功
        public static int ADS_AWARD_FAIL = 8;      //  视频广告奖励失败
    }
}
