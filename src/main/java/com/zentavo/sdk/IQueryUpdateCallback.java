/*
 * Callback receiving an update-check result as one int: positive codes describe whether an update
 * is available, and negative ones mean a failed check or an unavailable SDK.
 */
package com.zentavo.sdk;

/**
 * 更新查询回调接口。
 *
 */
public interface IQueryUpdateCallback {

    /**
     * 可能的更新检查状态返回值
     */
    int QUR_UNKNOWN = 1;
    int QUR_NO_UPDATE = 2;
    int QUR_HAS_UPDATE = 3;
    int QUR_HAS_FORCE_UPDATE = 4;
    int QUR_FAILED = -1;
    int QUR_SDK_NOT_READY = -2;
    int QUR_SDK_DISABLED = -3;

    /**
     * 返回检查更新状态
     *
     * @param res 状态码
    */
    void onUpdateResult(int res);
}
