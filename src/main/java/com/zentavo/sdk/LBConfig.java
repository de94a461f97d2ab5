/*
 * Integer constants for an area (0 to 3) and a location choice (4 to 6); callers compare against
 * these exact values.
 */
package com.zentavo.sdk;

/**
 * 定义常量
 */
public class LBConfig {

    /**
     * 大陆区域
     */
    public static final int AREA_CN = 0;
    /**
     * 海外区域
     */
    public static final int AREA_OVS = 1;
    /**
     * 台湾区域
     */
    public static final int AREA_TW = 2;
    /**
     * 新加坡区域
     */
    public static final int AREA_SG = 3;
    /**
     * 自动选择
     */
    public static final int LOCATION_AUTO = 4;
    public static final int LOCATION_DATA = 6;
    public static final int LOCATION_SD = 5;
}
