package com.draretia.huiyanshihuo.base;

public class VersionInfo {

	private String updateFlag;
	private String newVercode;
	private String apkName;
	private String baseUrl;
	private String notes;
	
	public String getNewVercode() {
		return newVercode;
	}
	public void setNewVercode(String newVercode) {
		this.newVercode = newVercode;
	}
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public String getBaseUrl() {
		return baseUrl;
	}
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	
	public String getUpdateFlag() {
		return updateFlag;
	}
	public void setUpdateFlag(String updateFlag) {
		this.updateFlag = updateFlag;
	}
	
}
