/*
 * Produces a device identifier as six dash-separated two-character groups, returning the first
 * usable value from a fixed order of sources. Three WlanMacInfoUtils lookups are tried in turn;
 * each result has colons turned into dashes and is skipped if empty or equal to either of two
 * fixed placeholder strings. When all three fail, a value stored under the key "UUID" through
 * SPUtil is returned. If none is stored yet, one is built from the first 12 characters of
 * WlanMacInfoUtils.getUUID(), formatted the same way and saved, so later calls return the same
 * value.
 */
package com.jalrimex.slot.common.utils;

import android.content.Context;

public class GetMacUtil {

    /**
     * 获取Mac地址
     * @param context 上下文对象
     */
    public static String getMac(Context context){
        String mac  = WlanMacInfoUtils.getMac();
        if(StringUtils.isNotEmpty(mac)){
            mac  = mac.replaceAll(":","-");
            if(!"20-00-00-00-00-00".equals(mac) && !"02-00-00-00-00-00".equals(mac)){
                SLog.i("GetMacUtil:---1");
                return mac;
            }
        }
        //接下来判断 wifi
        mac  = WlanMacInfoUtils.getMacFromWifi(context);
        if(StringUtils.isNotEmpty(mac)){
            mac  = mac.replaceAll(":","-");
            if(!"20-00-00-00-00-00".equals(mac) && !"02-00-00-00-00-00".equals(mac)){
                SLog.i("GetMacUtil:---2");
                return mac;
            }
        }
        //接下来判断 ip 地址
        mac  = WlanMacInfoUtils.getLocalMacAddressFromIp(context);
        if(StringUtils.isNotEmpty(mac)){
            mac  = mac.replaceAll(":","-");
            if(!"20-00-00-00-00-00".equals(mac) && !"02-00-00-00-00-00".equals(mac)){

                // This source's value is regrouped by slicing its first 12 characters in pairs,
                // e.g. "a1b2c3d4e5f6" becomes "a1-b2-c3-d4-e5-f6"; a string shorter than 12
                // characters throws StringIndexOutOfBoundsException.
                StringBuffer sb=new StringBuffer();
                sb.append(mac.substring(0,2)).append("-");
                sb.append(mac.substring(2,4)).append("-");
                sb.append(mac.substring(4,6)).append("-");
                sb.append(mac.substring(6,8)).append("-");
                sb.append(mac.substring(8,10)).append("-");
                sb.append(mac.substring(10,12));
                mac = sb.toString();
                SLog.i("GetMacUtil:---3");
                return mac;
            }
        }
        //如果上面都没有
        mac=SPUtil.readString(context,"UUID","");
        if(!StringUtils.isNotEmpty(mac)){
            mac = WlanMacInfoUtils.getUUID().substring(0,12);
            StringBuffer sb=new StringBuffer();
            sb.append(mac.substring(0,2)).append("-");
            sb.append(mac.substring(2,4)).append("-");
            sb.append(mac.substring(4,6)).append("-");
            sb.append(mac.substring(6,8)).append("-");
            sb.append(mac.substring(8,10)).append("-");
            sb.append(mac.substring(10,12));
            mac = sb.toString();
            SPUtil.writeString(context,"UUID",mac);
        }
        return mac;

    }
}
