package com.zalralix.account.provider;

public final class AccountInfo {
	public int zalralixId = -1;
	public String ticket;
	public String mobile;
	public String email;
	public String sessionId;
	public String headImage;
	public String birthday;
	public String nickname;
	public String sex;
}
