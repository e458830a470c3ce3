/*
 * Wraps an error code string together with one ShituImg, each exposed through a getter and setter.
 */
package com.draretia.huiyanshihuo.home.model;

public class ShiTuImgBig {

	
	private String errorCode;
	private ShituImg image;
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public ShituImg getImage() {
		return image;
	}
	public void setImage(ShituImg image) {
		this.image = image;
	}

	
	
	
}
