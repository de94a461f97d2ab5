/*
 * Holds a reached level number and its Adjust key, filled through chained setters; the level
 * defaults to 0.
 */
package io.lorrerel.ad.builders;

/**
 * The LEVEL tracking object. build() returns the builder itself.
 */
public class LorreRelAdLevelBuilder {
    private int level;
    private String adjustKey;

    public LorreRelAdLevelBuilder setLevel(int level) {
        this.level = level;
        return this;
    }

    public LorreRelAdLevelBuilder setAdjustKey(String adjustKey) {
        this.adjustKey = adjustKey;
        return this;
    }

    /**
     * Returns the same object, so later setter calls still change it.
     */
    public LorreRelAdLevelBuilder build() {
        return this;
    }

    public int getLevel() { return level; }

    public String getAdjustKey() { return adjustKey; }

    @Override
    public String toString() {
        return "level{level=" + level + ", adjustKey='" + adjustKey + "'}";
    }
}
