/*
 * Keeps one DownloadTask per id and runs each task on its own DownloadThread. add starts a thread
 * only for an id that is not yet registered. When the thread ends it calls notifyFinished, which
 * hands the task to its callback. If the task has no callback, notifyFinished instead drops it
 * from the map, so the id can be added again.
 */
package com.zentavo.sdk.base;

import java.util.Hashtable;
import java.util.Map;

public class DownloadManager {

    private static DownloadManager instance;
    private Map<String, DownloadTask> tasks = new Hashtable<String, DownloadTask>();
    public static final String TAG = DownloadManager.class.getSimpleName();

    interface Callback {
        void onComplete(DownloadTask task);
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }

        return instance;
    }

    private DownloadManager() {
    }

    private void startThread(DownloadTask task) {
        Thread t = new DownloadThread(this, task);
        t.start();
    }

    /**
     * A task whose id is still mapped is ignored; tasks with a callback stay mapped after
     * finishing, so their id must be cancelled before it can be reused.
     */
    public synchronized void add(DownloadTask task) {
        DownloadTask t = tasks.get(task.id);
        if (t == null) {
            tasks.put(task.id, task);
            startThread(task);
        }
    }

    public void cancel(String id) {
        tasks.remove(id);
    }

    /**
     * An unknown id yields 0, which is outside the task's 1–5 status codes.
     */
    public int getStatus(String id) {
        int status = 0;
        DownloadTask t = tasks.get(id);
        if (t != null) {
            status = t.status;
        }
        return status;
    }

    public void notifyFinished(DownloadTask task) {
        if (task.callback != null) {
            task.callback.onComplete(task);
        } else {
            tasks.remove(task.id);
        }
    }
}
