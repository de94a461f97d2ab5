/*
 * Gets a hardware address in three ways: from the wlan0 interface, from WifiManager, or from the
 * first interface that holds a non-loopback address. It also makes a random id. The interface
 * paths share format, which writes each byte as two lower-case hex digits with a chosen separator.
 * Each getter logs a failure and returns null.
 */
package com.pelnemex.tp.pkgcheck.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class WlanMacInfoUtils {

	/**
	 * wlan0 网卡的硬件地址，形如 a1:b2:c3:d4:e5:f6，取不到时为 null
	 */
	public static String getMac() {
		try {
			NetworkInterface nif = NetworkInterface.getByName("wlan0");
			// getByName gives null when there is no wlan0 interface.
			return nif == null ? null : format(nif.getHardwareAddress(), ":");
		} catch (Exception e) {
			TLog.i("getMac fail:" + e);
			return null;
		}
	}

	/**
	 * WifiManager 报告的地址，取不到时为 null
	 */
	public static String getMacFromWifi(Context context) {
		try {
			// The Wi-Fi service is taken from the application context.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			TLog.i("getMacFromWifi fail:" + e);
			return null;
		}
	}

	/**
	 * 持有本机非回环 IP 的网卡的地址，12 位不带分隔符，取不到时为 null
	 */
	public static String getLocalMacAddressFromIp(Context context) {
		try {
			// Interfaces are checked in the order the system lists them. The first one with both a
			// non-loopback address and a hardware address wins, giving for example aabbccddeeff.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					// Only loopback is excluded, so an interface with just a link-local address
					// still passes.
					if (!addr.isLoopbackAddress()) {
						String mac = format(nif.getHardwareAddress(), "");
						// format gives null for an interface with no hardware address, so the
						// search moves on.
						if (mac != null) {
							return mac;
						}
					}
				}
			}
		} catch (Exception e) {
			TLog.i("getLocalMacAddressFromIp fail:" + e);
		}
		return null;
	}

	/**
	 * 32 位不带横线的随机 UUID
	 */
	public static String getUUID() {
		// A random UUID has 36 characters; removing the four dashes leaves 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String format(byte[] mac, String sep) {
		// Missing or empty address bytes give null, so callers can move on to the next source.
		if (mac == null || mac.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : mac) {
			if (sb.length() > 0) {
				sb.append(sep);
			}
			// & 0xff keeps the byte unsigned, so byte 0xA1 prints as a1.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
