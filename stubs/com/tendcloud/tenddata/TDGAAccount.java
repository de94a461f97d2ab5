// Stand-in for TalkingData Game Analytics' com.tendcloud.tenddata.TDGAAccount (vendor jar, no registry):
// records each call in TDGAAccount.calls.
package com.tendcloud.tenddata;

import java.util.ArrayList;
import java.util.List;

public class TDGAAccount {

	public enum AccountType { ANONYMOUS }

	public static final List<String> calls = new ArrayList<>();

	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		calls.add("setAccount " + accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountType(AccountType type) {
		calls.add("setAccountType " + accountId + " " + type);
	}

	public void setLevel(int level) {
		calls.add("setLevel " + accountId + " " + level);
	}
}
