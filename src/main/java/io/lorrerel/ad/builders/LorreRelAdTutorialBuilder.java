/*
 * Holds a finished tutorial's content id, content data, success flag and Adjust key, filled
 * through chained setters. Facebook reads the content fields, while Adjust reads only the key.
 */
package io.lorrerel.ad.builders;

/**
 * The TUTORIAL_COMPLETE tracking object. build() returns the builder itself.
 */
public class LorreRelAdTutorialBuilder {
    private String contentId;
    private String contentData;
    private boolean success;
    private String adjustKey;

    public LorreRelAdTutorialBuilder setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public LorreRelAdTutorialBuilder setContentData(String contentData) {
        this.contentData = contentData;
        return this;
    }

    /**
     * Defaults to false until set; Facebook sends it as "1" or "0".
     */
    public LorreRelAdTutorialBuilder setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public LorreRelAdTutorialBuilder setAdjustKey(String adjustKey) {
        this.adjustKey = adjustKey;
        return this;
    }

    /**
     * Returns the same object, so later setter calls still change it.
     */
    public LorreRelAdTutorialBuilder build() {
        return this;
    }

    public String getContentId() { return contentId; }

    public String getContentData() { return contentData; }

    public boolean isSuccess() { return success; }

    public String getAdjustKey() { return adjustKey; }

    @Override
    public String toString() {
        return "tutorial{contentId='" + contentId + "', contentData='" + contentData + "', success=" + success + ", adjustKey='" + adjustKey + "'}";
    }
}
