/*
 * Holds one download's source URL, expected MD5, target path, status code and retry count, and
 * checks a saved file against the expected digest.
 */
package com.zentavo.sdk.base;

import com.zentavo.sdk.util.SdkLogger;

import java.io.File;

class DownloadTask {

    public String id;
    public String url;
    public String md5;
    public String savePath; // 文件保存的路径
    public int status; // 下载状态 1未下载，2下载中，3下载取消，4下载完成，5下载失败
    public Object tag;
    protected int retryCount; // 重试次数
    protected DownloadManager.Callback callback;

    public DownloadTask(String id, String url, String md5, String savePath,
                        DownloadManager.Callback callback, Object tag) {
        this.id = id;
        this.url = url;
        this.md5 = md5;
        this.savePath = savePath;
        this.callback = callback;
        this.tag = tag;
        status = 1;
        retryCount = 0;
    }
    
    /**
     * Returns false when the file is missing, the digest cannot be computed, or it differs; the
     * comparison is case-sensitive, so md5 must use the same letter case as BaseUtil.getFileMd5.
     */
    public boolean checkMd5() {
        boolean pass = false;
        if (new File(savePath).exists()) {
            String md5Cmp = BaseUtil.getFileMd5(savePath);
            if ((md5Cmp != null) && md5Cmp.equals(md5)) {
                pass = true;
            } else {
                SdkLogger.log(DownloadManager.TAG, "verify failed, id=" + id + ", md5=" + md5 + ", real=" + md5Cmp);
            }
        }
        
        return pass;
    }
}
