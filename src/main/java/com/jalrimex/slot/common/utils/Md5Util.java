package com.jalrimex.slot.common.utils;

/**
 * The slot SDK's name for the package check's Md5Util.
 */
public class Md5Util extends com.pelnemex.tp.pkgcheck.utils.Md5Util {
}
