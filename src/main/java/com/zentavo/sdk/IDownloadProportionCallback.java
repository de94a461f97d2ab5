package com.zentavo.sdk;

/**
 * 下载百分比回调
 *
 */
public interface IDownloadProportionCallback {
    /**
     * 下载过程中的返回状态码
     */
    int SWITCH_IS_OFF = -1; // 开关为关闭状态
    int UNKNOWN_ERROR = -2; // 未知错误
    int SDK_NOT_EXIST = -3; // sdk不存在
    int NOT_SMALL = -4; // 不是小包类型
    int TIME_OUT = -5; // 超时

    /**
     * Negative values are the status codes above; any other value is the download proportion.
     */
    void onDownloadProportion(int proportion);
}
