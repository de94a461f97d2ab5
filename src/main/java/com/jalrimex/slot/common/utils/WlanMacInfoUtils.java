package com.jalrimex.slot.common.utils;

/**
 * The slot SDK's name for the package check's WlanMacInfoUtils.
 */
public class WlanMacInfoUtils extends com.pelnemex.tp.pkgcheck.utils.WlanMacInfoUtils {
}
