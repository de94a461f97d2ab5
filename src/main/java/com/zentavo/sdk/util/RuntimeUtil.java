/*
 * Answers two questions about the current process. The first is whether the VM system property is
 * set, checked once and cached. The second is the name of a process by pid, found by trying
 * progressively lower-level sources until one gives a name.
 */
package com.zentavo.sdk.util;

import android.app.ActivityManager;
import android.content.Context;

import com.zentavo.sdk.hook.framework.refs.ActivityThreadRefs;

import java.io.FileInputStream;
import java.util.List;

public class RuntimeUtil {

    /** The SDK's VM sets this system property in the processes where it runs the updated game. */
    public static final String VM_PROPERTY = "lebian.vm";

    /**
     * Null until the first check; afterwards the cached answer is returned without rereading the
     * property.
     */
    private static Boolean onVm = null;

    public static boolean isRunningOnVm() {
        if (onVm == null) {
            // Any value of the property counts, including an empty string; only its absence gives
            // false.
            onVm = Boolean.valueOf(System.getProperty(VM_PROPERTY) != null);
        }
        return onVm;
    }

    /**
     * The running process list, then the ActivityThread, then /proc, then the application's main
     * process name: never null.
     */
    public static String getProcessName(Context context, int pid) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
            if (procs != null) {
                for (ActivityManager.RunningAppProcessInfo info : procs) {
                    if (info.pid == pid && info.processName != null) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ActivityThread knows only its own process, so this source is tried only for the caller's
        // pid.
        if (pid == android.os.Process.myPid()) {
            String name = ActivityThreadRefs.getProcessName();
            if (name != null) {
                return name;
            }
        }
        try {
            // cmdline holds the process's arguments separated by NUL bytes, and the process name
            // is the first one.
            FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline");
            byte[] buf = new byte[256];
            int len = in.read(buf);
            in.close();
            int end = 0;
            // Stops at the first NUL or at the number of bytes read; a read returning -1 leaves
            // end at 0, and names longer than 256 bytes are cut there.
            while (end < len && buf[end] != 0) {
                end++;
            }
            if (end > 0) {
                return new String(buf, 0, end);
            }
        } catch (Exception e) {
            // falls back below
        }
        // Last resort: the application's declared main process name, which is wrong for secondary
        // processes.
        return context.getApplicationInfo().processName;
    }
}
