/*
 * Holds the data part of a login reply, which LoginActivity reads through ResponseData.fromJson.
 * The flags are strings, and LoginActivity treats isSight "Y" as the case that goes straight to
 * MainActivity. loginToken is handed to MyApp and memberId is saved in shared preferences.
 */
package com.draretia.huiyanshihuo.main.model;

public class LoginResponseModel {

	private String is1688;
	private String isVip;
	private String loginToken;
	private String memberId;
	/**
	 * The only numeric field; it stays 0 when never set.
	 */
	private int modifyPWDFlag;
	private String username;
	private String isSight;

	public String getIs1688() {
		return is1688;
	}

	public void setIs1688(String is1688) {
		this.is1688 = is1688;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public int getModifyPWDFlag() {
		return modifyPWDFlag;
	}

	public void setModifyPWDFlag(int modifyPWDFlag) {
		this.modifyPWDFlag = modifyPWDFlag;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIsSight() {
		return isSight;
	}

	public void setIsSight(String isSight) {
		this.isSight = isSight;
	}

}
