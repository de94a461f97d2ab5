/*
 * Holds one game package's download and install description as public, mutable fields, and is
 * serializable so the whole record can be passed or stored at once. Three constructors fill
 * different subsets of the fields: a basic one for the main package, a full one, and a short one
 * with only identity, version data and flag. The full one adds patch and checksum data,
 * notification text, install state and the expansion-file fields. Any field a constructor does not
 * set keeps its Java default (null, 0 or false). SdkJarManager reads isInstall, savePath, cfgPath
 * and expanSavePath to decide whether to retry an install and whether to move an expansion file
 * into the obb directory.
 */
package com.zentavo.sdk.base;

import java.io.Serializable;

public class GameDownloadInfo implements Serializable {

	public String gameId;
	public String gameName;
	public String gameLib;
	public String url;
	public String savePath;
	public String cfgPath;
	public String forceUpdate;
	public long size;
	public String version;
	public String level;
	public String metaVersion;
	public int gameTime;

	/**
	 * From here to the end of the list, only the full constructor sets these fields, apart from
	 * autodl and flag, which the other constructors also set.
	 */
	public int patch;
	public boolean isInstall;
	public int downloadStatus;
	public String omd5;
	public String nmd5;
	public String dmd5;
	public String notifyTitle;
	public String notifyMsg;
	public int downloadType;
	public boolean preDownload;
	public boolean autodl;
	public int flag;
	
	/**
	 * The expan fields mirror url, savePath, size, the three checksums and patch, but for a
	 * separate expansion file; only the full constructor sets them.
	 */
	public String expanUrl;
	public String expanSavePath;
	public long expanSize;
	public String expanOmd5;
	public String expanNmd5;
	public String expanDmd5;
	public int expanPatch;

	/**
	 * size arrives as an int and is widened into the long field, so this overload cannot carry
	 * sizes above Integer.MAX_VALUE. autodl and flag are set to false and 0 explicitly.
	 */
	public GameDownloadInfo(String gameId, String gameLib, String gameName, String url, String savePath, String cfgPath,
			int size, String version, String level, String metaVersion, String forceUpdate) {
		this.gameId = gameId;
		this.gameLib = gameLib;
		this.gameName = gameName;
		this.url = url;
		this.savePath = savePath;
		this.cfgPath = cfgPath;
		this.size = size;
		this.version = version;
		this.level = level;
		this.metaVersion = metaVersion;
		this.forceUpdate = forceUpdate;
		this.autodl = false;
		this.flag = 0;
	}

	public GameDownloadInfo(String gameId, String gameLib, String gameName, String url, String savePath, String cfgPath,
			long size, String version, String level, String metaVersion, String forceUpdate, int patch, String omd5,
			String nmd5, String dmd5, boolean autodl, int flag, String notifyTitle, String notifyMsg,
			boolean isInstall,boolean preDownload,
			String expanOmd5, String expanDmd5, String expanNmd5, long expanSize, String expanUrl, String expanSavePath,
			int expanPatch) {
		this.gameId = gameId;
		this.gameLib = gameLib;
		this.gameName = gameName;
		this.url = url;
		this.savePath = savePath;
		this.cfgPath = cfgPath;
		this.size = size;
		this.version = version;
		this.level = level;
		this.metaVersion = metaVersion;
		this.forceUpdate = forceUpdate;
		this.patch = patch;
		this.omd5 = omd5;
		this.nmd5 = nmd5;
		this.dmd5 = dmd5;
		this.autodl = autodl;
		this.flag = flag;
		this.notifyTitle = notifyTitle;
		this.notifyMsg = notifyMsg;
		this.isInstall = isInstall;
		this.preDownload = preDownload;
		this.expanOmd5 = expanOmd5;
		this.expanDmd5 = expanDmd5;
		this.expanNmd5 = expanNmd5;
		this.expanSize = expanSize;
		this.expanUrl = expanUrl;
		this.expanSavePath = expanSavePath;
		this.expanPatch = expanPatch;
	}

	/**
	 * Leaves url, savePath, cfgPath and size unset, so code that checks savePath for null treats a
	 * record built this way as having no downloaded file.
	 */
	public GameDownloadInfo(String gameId, String version, String level, String metaVersion, String gameName,
			String gameLib, int flag) {
		this.gameId = gameId;
		this.version = version;
		this.level = level;
		this.metaVersion = metaVersion;
		this.gameName = gameName;
		this.gameLib = gameLib;
		this.flag = flag;
	}
}
