package com.jalrimex.slot.common.utils;

/**
 * The slot SDK's name for the package check's SPUtil.
 */
public class SPUtil extends com.pelnemex.tp.pkgcheck.utils.SPUtil {
}
