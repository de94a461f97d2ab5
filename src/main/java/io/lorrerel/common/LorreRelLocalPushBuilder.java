/*
 * Fluent holder for a local notification's context, title, message and time string. Each setter
 * returns the same instance, and LorreRelLocalAlarm.registerRelativeTime reads the fields back
 * through the getters.
 */
package io.lorrerel.common;

import android.content.Context;

/**
 * A local notification to post at a time given as "yyyy-MM-dd HH:mm:ss" (local time).
 */
public class LorreRelLocalPushBuilder {
    /**
     * Used when the alarm is set, for system services and shared preferences.
     */
    private final Context context;
    private String title;
    private String message;
    private String dateString;

    public LorreRelLocalPushBuilder(Context context) {
        this.context = context;
    }

    public LorreRelLocalPushBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public LorreRelLocalPushBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public LorreRelLocalPushBuilder setDateString(String dateString) {
        this.dateString = dateString;
        return this;
    }

    /**
     * Returns this same object unchanged; nothing is checked here, so a bad time only shows up
     * when the alarm is registered.
     */
    public LorreRelLocalPushBuilder build() {
        return this;
    }

    public Context getContext() { return context; }

    public String getTitle() { return title; }

    public String getMessage() { return message; }

    public String getDateString() { return dateString; }
}
