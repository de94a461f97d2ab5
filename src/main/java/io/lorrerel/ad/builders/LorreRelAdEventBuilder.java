/*
 * Holds a custom event name and its Adjust key, filled through chained setters.
 */
package io.lorrerel.ad.builders;

/**
 * The EVENT tracking object. build() returns the builder itself.
 */
public class LorreRelAdEventBuilder {
    private String event;
    private String adjustKey;

    public LorreRelAdEventBuilder setEvent(String event) {
        this.event = event;
        return this;
    }

    public LorreRelAdEventBuilder setAdjustKey(String adjustKey) {
        this.adjustKey = adjustKey;
        return this;
    }

    /**
     * Returns the same object, so setters called after build also change what was built.
     */
    public LorreRelAdEventBuilder build() {
        return this;
    }

    public String getEvent() { return event; }

    public String getAdjustKey() { return adjustKey; }

    @Override
    public String toString() {
        return "event{event='" + event + "', adjustKey='" + adjustKey + "'}";
    }
}
