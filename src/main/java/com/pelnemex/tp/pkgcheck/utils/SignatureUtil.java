/*
 * Builds and checks request signatures. getSign sorts the parameters by key and joins every value
 * except any "sign" entry. It hashes that text through Md5Util, appends the upper-cased secret,
 * and hashes again. checkSign compares the result with the map's own "sign" value.
 */
package com.pelnemex.tp.pkgcheck.utils;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class SignatureUtil {

	/***
	 * 接收端验证签名
	 * 
	 * @param params
	 *            将生意过来的参数封装成map使用
	 * @param secret
	 *            secret
	 * @return
	 */
	public static boolean checkSign(Map<String, String> params, String secret) {
		boolean isSuccess = false;
		try {
			String sign = getSign(params, secret);
			System.out.println("本地签名：" + sign);
			// A null local signature, a missing "sign" key or any caught exception leaves the
			// result false.
			if (sign != null && sign.equals(params.get("sign"))) {
				isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 请求参数算md5，排序 小写-》大写
	 * @param reqParamMap
	 *            将生意过来的参数封装成map使用
	 * @param secret
	 *            secret
	 * @return
	 */
	public static String getSign(Map<String, String> reqParamMap,
			String secret) {
		try {
			// A null map or a blank secret gives null, so checkSign then fails.
			if (reqParamMap == null || secret == null
					|| "".equals(secret.trim())) {
				return null;
			}
			//treemap按key从小到大排序
			TreeMap<String, String> tempMap = new TreeMap<String, String>();
			// Copying into a TreeMap fixes the key order, so the sender's map order does not
			// matter: {b:"2", a:"1", sign:"x"} joins to "12".
			tempMap.putAll(reqParamMap);
			//使用stringBuffer存储值
			StringBuffer sb = new StringBuffer();
			//按顺序将value存入到sb
			Set<Entry<String, String>> entrySet = tempMap
					.entrySet();
			for (Entry<String, String> entry : entrySet) {
				if (!"sign".equalsIgnoreCase(entry.getKey())) {
					// A null value is appended as the text "null".
					sb.append(entry.getValue());
				}
			}
			//stringbuffer转化为字符串，转化为大写
			String md5 = Md5Util.getMD5(sb.toString());
			//对md5进行编码处理
			md5 += secret.toUpperCase();
			return Md5Util.getmd5(md5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
