/*
 * Callback receiving the outcome of a full-resource package download as one int: 1 for start,
 * negative codes for each kind of failure.
 */
package com.zentavo.sdk;

/**
 * 高清包下载回调
 *
 */
public interface IDownloadFullResCallback {

    /**
     * 下载过程中的返回状态码
     */
    int DL_START = 1;
    int DL_NET_ERROR = -1;
    int DL_IS_FULL_PKG = -2;
    int DL_ALREADY  = -3; // 已经下载过高清包
    int DL_SPACE_NOT_ENOUGH  = -4; // 磁盘空间不足
    int DL_INIT_NOT_FINISH  = -5; // 需要延迟调用下载高清包
    int DL_UNKNOWN  = -6; // 未知错误
    int DL_TIME_OUT  = -7; // 超时


    void onDownloadResult(int result);
}
