/*
 * Computes and checks an MD5-based signature over a map of string parameters. getSign joins only
 * the values, in ascending key order and without any "sign" entry, hashes that string, appends the
 * upper-cased key and hashes again. checkSign recomputes the signature and compares it with the
 * map's own "sign" entry, so both sides must share the key.
 */
package com.jalrimex.slot.common.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class SignatureUtil {

    /***
     * 签名算法
     * @param requestParams 参与签名的参数
     * @param key 签名密钥
     */
    public static String getSign(Map<String,String> requestParams,String key){
        try {
        	if (null == requestParams || null == key || "".equals(key.trim())) {
        		return null;
			}
        	// The TreeMap makes the result independent of the caller's map order, e.g. {b=2, a=1,
        	// sign=x} joins to "12"; a null map key makes putAll throw, and the catch returns
        	// null.
        	Map<String, String> treeMap = new TreeMap<String,String>();
        	treeMap.putAll(requestParams);
        	
        	StringBuffer stringBuffer = new StringBuffer();
        	for (Entry<String, String> entry : treeMap.entrySet()) {
				if(!"sign".equalsIgnoreCase(entry.getKey()))
				{
					stringBuffer.append(entry.getValue() == null ? "" : entry.getValue());
				}
			}
        	
        	StringBuffer buffer = new StringBuffer();
        	buffer.append(Md5Util.getMD5(stringBuffer.toString()));
        	buffer.append(key.toUpperCase());

        	return Md5Util.getmd5(buffer.toString());
        
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    
    
    public static boolean checkSign(Map<String,String> requestParams,String key){
    	try {
    		String signStr = getSign(requestParams, key);
    		System.out.println("本地签名："+signStr);
    		if(null == signStr)return false;
    		String requestSign = requestParams.get("sign");
    		if(null == requestSign)return false;
    		// The comparison is byte-exact, so letter case in the incoming sign must match the
    		// local one.
    		return MessageDigest.isEqual(signStr.getBytes("UTF-8"), requestSign.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
    }
}
