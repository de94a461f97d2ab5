package io.lorrerel.unity.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells whether an optional module is bundled: its class (a Const.LIB_ name) can be loaded. Each
 * answer is kept, and the check never throws.
 */
public class Common {
    private static final Common ourInstance = new Common();

    private final Map<String, Boolean> libraries = new HashMap<>();

    public static Common getInstance() {
        return ourInstance;
    }

    private Common() {
    }

    public synchronized boolean isUseLibrary(String className) {
        Boolean used = libraries.get(className);
        if (used == null) {
            try {
                Class.forName(className);
                used = true;
            } catch (Throwable e) {
                used = false;
            }
            libraries.put(className, used);
        }
        return used;
    }
}
