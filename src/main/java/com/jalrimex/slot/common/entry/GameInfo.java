/*
 * Role and account data that the game fills and passes, with no checks here, to the SDK's
 * game-info submit, to pay and to the login log. Only userMoney is a number. Levels, times and
 * guild data are plain strings whose format this class does not check or convert, and unset fields
 * stay null.
 */
package com.jalrimex.slot.common.entry;

/**
 * 游戏角色信息
 */
public class GameInfo {
	private String accountId;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String vipLevel;
	/**
	 * An int, so it defaults to 0 when the game never sets it.
	 */
	private int userMoney;
	private String zoneId;
	private String zoneName;
	/**
	 * Role creation time and level-change time are held as text; their format is not defined here.
	 */
	private String roleCTime;
	private String roleLevelMTime;
	private String guildId;
	private String guildName;
	private String guildLevel;
	private String guildLeader;
	private String fightData;
	/**
	 * Free text passed along unchanged.
	 */
	private String extraData;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getUserMoney() {
		return userMoney;
	}

	public void setUserMoney(int userMoney) {
		this.userMoney = userMoney;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public String getRoleCTime() {
		return roleCTime;
	}

	public void setRoleCTime(String roleCTime) {
		this.roleCTime = roleCTime;
	}

	public String getRoleLevelMTime() {
		return roleLevelMTime;
	}

	public void setRoleLevelMTime(String roleLevelMTime) {
		this.roleLevelMTime = roleLevelMTime;
	}

	public String getGuildId() {
		return guildId;
	}

	public void setGuildId(String guildId) {
		this.guildId = guildId;
	}

	public String getGuildName() {
		return guildName;
	}

	public void setGuildName(String guildName) {
		this.guildName = guildName;
	}

	public String getGuildLevel() {
		return guildLevel;
	}

	public void setGuildLevel(String guildLevel) {
		this.guildLevel = guildLevel;
	}

	public String getGuildLeader() {
		return guildLeader;
	}

	public void setGuildLeader(String guildLeader) {
		this.guildLeader = guildLeader;
	}

	public String getFightData() {
		return fightData;
	}

	public void setFightData(String fightData) {
		this.fightData = fightData;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
}
