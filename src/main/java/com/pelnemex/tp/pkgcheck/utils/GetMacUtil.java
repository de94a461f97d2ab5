/*
 * Produces a device identifier shaped like a dash-separated hardware address by trying three
 * system sources in turn, then falling back to a random value saved in preferences. Each source's
 * result has its colons replaced by dashes. A result is rejected when it is empty or equals one of
 * two fixed placeholder values, and the next source is then tried.
 */
package com.pelnemex.tp.pkgcheck.utils;

import android.content.Context;
import android.widget.Toast;

public class GetMacUtil {

	public static String getMac(Context context) {
		
		String macAddress = WlanMacInfoUtils.getMac();
		if(StringUtils.isNotEmpty(macAddress))
		{
			macAddress= macAddress.replaceAll(":", "-");
			if("20-00-00-00-00-00".equals(macAddress)||"02-00-00-00-00-00".equals(macAddress))
			{
				
			}
			else
			{
				TLog.i("GetMacUtil:---1");
				return  macAddress;
			}
		}
	
		macAddress=WlanMacInfoUtils.getMacFromWifi(context);
		if(StringUtils.isNotEmpty(macAddress))
		{
			macAddress= macAddress.replaceAll(":", "-");
			if("20-00-00-00-00-00".equals(macAddress)||"02-00-00-00-00-00".equals(macAddress))
			{
				
			}
			else
			{
				TLog.i("GetMacUtil:---2");
				return  macAddress;
			}
		}
		// The third source's result is re-split into six pairs from its first 12 characters, so it
		// is expected to arrive without separators. A result shorter than 12 characters throws
		// StringIndexOutOfBoundsException.
		macAddress=WlanMacInfoUtils.getLocalMacAddressFromIp(context);
		if(StringUtils.isNotEmpty(macAddress))
		{
			macAddress= macAddress.replaceAll(":", "-");
			if("20-00-00-00-00-00".equals(macAddress)||"02-00-00-00-00-00".equals(macAddress))
			{
				
			}
			else
			{
				StringBuffer macNo=new StringBuffer();
				macNo.append(macAddress.substring(0, 2));
				macNo.append("-");
				macNo.append(macAddress.substring(2, 4));
				macNo.append("-");
				macNo.append(macAddress.substring(4, 6));
				macNo.append("-");
				macNo.append(macAddress.substring(6, 8));
				macNo.append("-");
				macNo.append(macAddress.substring(8, 10));
				macNo.append("-");
				macNo.append(macAddress.substring(10, 12));
				TLog.i("GetMacUtil:---3");
				return macNo.toString();
			}
		}

		//生成一个UUID
		String deviceCodeNo =  SPUtil.readString(context, "UUID", "");
		// A saved value is returned as it is. Otherwise the first 12 characters from getUUID are
		// split into pairs, so abcdef123456 gives ab-cd-ef-12-34-56, and the result is stored so
		// that later calls return the same identifier.
		if (!StringUtils.isNotEmpty(deviceCodeNo)) {
			deviceCodeNo = WlanMacInfoUtils.getUUID().substring(0, 12);

			StringBuffer macNo = new StringBuffer();
			macNo.append(deviceCodeNo.substring(0, 2));
			macNo.append("-");
			macNo.append(deviceCodeNo.substring(2, 4));
			macNo.append("-");
			macNo.append(deviceCodeNo.substring(4, 6));
			macNo.append("-");
			macNo.append(deviceCodeNo.substring(6, 8));
			macNo.append("-");
			macNo.append(deviceCodeNo.substring(8, 10));
			macNo.append("-");
			macNo.append(deviceCodeNo.substring(10, 12));
			Toast.makeText(context,"4",Toast.LENGTH_LONG).show();
			deviceCodeNo = macNo.toString();
			SPUtil.writeString(context,"UUID",deviceCodeNo);
		}

		return deviceCodeNo;
	}
}
