package com.jalrimex.slot.common.utils;

/**
 * The slot SDK's name for the package check's HttpHelper.
 */
public class HttpHelper extends com.pelnemex.tp.pkgcheck.utils.HttpHelper {
}
