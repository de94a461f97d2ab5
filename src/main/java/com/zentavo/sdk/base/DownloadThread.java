/*
 * Downloads one task over HTTP, with resume, in up to three attempts, then reports to the manager.
 * Each attempt marks the task as downloading (2). If a partial file exists, it asks for the
 * remaining bytes with a Range header and writes the body from the resume offset. It then verifies
 * the MD5 to set status 4 (done) or 5 (failed). Status 3 (cancelled) stops both the retry loop and
 * the byte copy.
 */
package com.zentavo.sdk.base;

import com.zentavo.sdk.util.SdkLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadThread extends Thread {
    private DownloadManager manager;
    private DownloadTask task;
    public static final String TAG = DownloadThread.class.getSimpleName();// 类名

    DownloadThread(DownloadManager manager, DownloadTask task) {
        super("DownloadThread" + task.id);
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        // retryCount is incremented before the test, so attempts 1, 2 and 3 run and the fourth
        // test exits; a task already at status 4 runs none.
        while ((++task.retryCount <= 3) && (task.status != 4)) {

            SdkLogger.log(TAG, "url=" + task.url + ", save=" + task.savePath + ", retry=" + task.retryCount);

            InputStream is = null;
            RandomAccessFile raf = null;

            try {
                if (task.status == 3) {
                    break;
                } else {
                    task.status = 2;
                }
                URL url = new URL(task.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(1000 * 60);
                connection.setReadTimeout(1000 * 60);
                connection.setRequestProperty("Accept-Encoding", "identity");

                File file = new File(task.savePath);
                // 确保父目录已经存在
                file.getParentFile().mkdirs();
                long offset = 0;

                if (file.exists()) {
                    // On retries the partial file is deleted first, so only the first attempt
                    // resumes; length of a missing file is 0, so offset becomes 0.
                    if (task.retryCount > 1) {
                        file.delete();
                    }
                    offset = file.length();
                    connection.setRequestProperty("Range", "bytes=" + offset + "-");
                    // Any code other than 206 means the range was not honoured. A fresh connection
                    // is opened to learn the full length. If the local size equals it and the MD5
                    // matches, the file is already complete; otherwise it is deleted and fetched
                    // from byte 0.
                    if (connection.getResponseCode() != 206) {
                        connection.disconnect();
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Accept-Encoding", "identity");

                        // 本地文件已经下载完整
                        if ((offset == connection.getContentLength()) && task.checkMd5()) {
                            task.status = 4;
                            connection.disconnect();
                            break;
                        }

                        file.delete();
                        offset = 0;
                    }
                }

                if (task.status != 4) {
                    int lastProgress = 0;
                    // After a 206 the content length covers only the remaining bytes, so adding
                    // offset gives the full size; e.g. 3000 bytes on disk plus 7000 remaining is
                    // 10000. getContentLength returns -1 when the length is unknown.
                    long totalLength = connection.getContentLength() + offset; // 文件总大小
                    is = new BufferedInputStream(connection.getInputStream());

                    raf = new RandomAccessFile(file, "rw");
                    raf.seek(offset);

                    byte[] buffer = new byte[4096];
                    int length = 0;
                    while ((length = is.read(buffer)) != -1 && task.status != 3) {
                        offset += length;
                        raf.write(buffer, 0, length);
                        // Percent written so far, e.g. offset 5000 of totalLength 10000 gives 50.
                        int progress = (int) (((float) offset / totalLength) * 100);
                        if (progress != lastProgress) {
							lastProgress = progress;
                        }
                    }

                    // 下载完成; a cancelled copy keeps status 3 rather than failing the md5 check
                    if (task.status != 3 && !task.checkMd5()) {
                        task.status = 5;
                    } else if (task.status != 3) {
                        task.status = 4;
                    }

                    // 关闭网络链接
                    connection.disconnect();
                }
            } catch (Exception e) {
                SdkLogger.log(TAG, "url=" + task.url);
                // An exception fails this attempt unless the task is cancelled, and the loop
                // retries while attempts remain.
                if (task.status != 3) {
                    task.status = 5;
                }
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }

                    if (raf != null) {
                        raf.close();
                    }
                } catch (Exception e2) {
                }
            }
        }

        // Reached once after the loop, with final status 3, 4 or 5.
        this.manager.notifyFinished(task);
    }
}
