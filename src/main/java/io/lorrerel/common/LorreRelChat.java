package io.lorrerel.common;

/**
 * Chat session state: the domain it belongs to, set after each sign-in, and whether the app is in
 * the foreground.
 */
public class LorreRelChat {
    private static final LorreRelChat ourInstance = new LorreRelChat();

    private String domain = "";
    private boolean started;

    public static LorreRelChat getInstance() {
        return ourInstance;
    }

    private LorreRelChat() {
    }

    public void setup(String domain) {
        LorreRelLog.v("chat setup - " + domain);
        this.domain = domain == null ? "" : domain;
    }

    public void start() {
        LorreRelLog.v("chat start - " + domain);
        started = true;
    }

    public void stop() {
        LorreRelLog.v("chat stop");
        started = false;
    }
}
