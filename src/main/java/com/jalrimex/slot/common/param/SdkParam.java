/*
 * Holds the settings for one SDK: ids, version strings, a display name, class names, a list of
 * fixed payment items, and two comma-separated lists of integer type codes. The support list and
 * the need list are stored as strings such as "1,3,7". The add and delete helpers edit them by
 * splitting and joining, so that the lists stay as codes joined by commas with no leading comma.
 * toJson serializes the whole object with fastjson.
 */
package com.jalrimex.slot.common.param;

import com.alibaba.fastjson.JSON;
import com.jalrimex.slot.common.utils.SLog;
import com.jalrimex.slot.common.utils.StringUtils;

import java.util.Iterator;
import java.util.List;

public class SdkParam {
	public SdkParam() {
		super();
	}

	public SdkParam(int sdkId, String name,String ver, String inVer) {
		this.sdkId = sdkId;
		this.showName = name;
		this.version = ver;
		this.inVer = inVer;
	}

	private int sdkId;
	private int sdkChildId;
	private String version;
	private String supportType;
	private String needType;
	private List<SdkFixPayItem> fixPayInfoList;
	private String sdkProxyClass;
	private String sdkAppliClass;

	private String inVer;


	public SdkParam(int sdkId, String name,String ver, String inVer, int sdkChildId) {
		this.sdkId = sdkId;
		this.showName = name;
		this.version = ver;
		this.inVer = inVer;
		this.sdkChildId = sdkChildId;
	}
	
	public int getSdkChildId() {
		return sdkChildId;
	}

	public void setSdkChildId(int sdkChildId) {
		this.sdkChildId = sdkChildId;
	}

	public String getSdkProxyClass() {
		return sdkProxyClass;
	}
	
	public void setSdkProxyClass(String sdkProxyClass) {
		this.sdkProxyClass = sdkProxyClass;
	}

	public String getSdkAppliClass() {
		return sdkAppliClass;
	}
	
	public void setSdkAppliClass(String sdkAppliClass) {
		this.sdkAppliClass = sdkAppliClass;
	}
	
	public int getSdkId() {
		return sdkId;
	}

	public void setSdkId(int sdkId) {
		this.sdkId = sdkId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSupportType() {
		return supportType;
	}

	public void setSupportType(String supportType) {
		this.supportType = supportType;
	}

	public String getNeedType() {
		return needType;
	}

	public void setNeedType(String needType) {
		this.needType = needType;
	}

	/**
	 * Splits the list on commas and compares each piece to the decimal text of type. With "1,12",
	 * type 1 matches only the first piece and type 2 matches nothing. A null list is first
	 * replaced in the field by an empty string, which gives false.
	 */
	public boolean isSupportType(int type) {
		if (null == supportType)
			supportType = "";
		if (!StringUtils.isEmpty(supportType)) {
			String typeArr[] = supportType.split(",");
			for (String t : typeArr) {
				if (t.equals(type + ""))
					return true;
			}
		}
		return false;
	}

	public void addSupportType(int type) {
		if (!isSupportType(type)) {
			// This works only because isSupportType has already turned a null list into an empty
			// string, so the text "null" is never joined in. On an empty list this gives ",5" and
			// the leading comma is cut to "5". Adding 7 to "5" gives "5,7".
			supportType += "," + type;
			if (supportType.startsWith(","))
				supportType = supportType.substring(1);
		}
	}

	public boolean isNeedType(int type) {
		if (null == needType)
			needType = "";
		if (!StringUtils.isEmpty(needType)) {
			String typeArr[] = needType.split(",");
			for (String t : typeArr) {
				if (t.equals(type + ""))
					return true;
			}
		}
		return false;
	}

	public void addNeedType(int type) {
		if (!isNeedType(type)) {
			// isNeedType has already turned a null list into an empty string, so appending is safe
			// here in the same way as addSupportType.
			needType += "," + type;
			if (needType.startsWith(","))
				needType = needType.substring(1);
		}
	}

	/**
	 * Rebuilds the list from every piece not equal to type, so every duplicate goes too: removing
	 * 3 from "3,5,3" gives "5". Removing the only code leaves an empty string, and a null or empty
	 * list is left unchanged.
	 */
	public void delNeedType(int type) {
		if(StringUtils.isEmpty(needType)){
			return;
		}
		String typeArr[] = needType.split(",");
		String str = "";
		for (String t : typeArr) {
			if (!t.equals(type + "")) {
				str += "," + t;
			}
		}
		if (str.startsWith(","))
			str = str.substring(1);
		needType = str;
	}

	public void setFixPayInfoList(List<SdkFixPayItem> fixPayInfoList) {
		this.fixPayInfoList = fixPayInfoList;
	}
	
	public List<SdkFixPayItem> getFixPayInfoList() {
		return fixPayInfoList;
	}
	
	/**
	 * An empty fixId or a missing list yields null. Otherwise the first item whose diyId equals
	 * fixId is returned, whatever money is.
	 */
	public SdkFixPayItem findFpi(int money,String fixId) {
		if(StringUtils.isEmpty(fixId) || fixPayInfoList == null){
			return null;
		}else{
			for (SdkFixPayItem fpi : fixPayInfoList) {
				SLog.d("fpi :" + fpi);
				if (fpi.getDiyId().equals(fixId))
					return fpi;
			}
		}
		return null;
	}

	public void setInVer(String inVer) {
		this.inVer = inVer;
	}
	public String getInVer() {
		return inVer;
	}

	private String showName;

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	/**
	 * fastjson builds the JSON from the object's bean getters.
	 */
	public String toJson() {
		return JSON.toJSONString(this);
	}
}
