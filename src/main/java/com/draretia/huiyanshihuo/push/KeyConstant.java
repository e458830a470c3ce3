/*
 * Holds shared constants: paired request and result codes (201 to 207) for activity round trips,
 * integer tags for six chat message kinds, "1" and "0" flags for opened or unopened shares, and
 * two storage directories built once, when the class is first loaded, by appending subpaths to the
 * SD card path.
 */
package com.draretia.huiyanshihuo.push;

import com.draretia.huiyanshihuo.util.SDCardUtils;

public class KeyConstant {
	/** 判斷是否金融用户 */
	public static final String IS_JINRONG = "-1";
	/**股份编辑---跳--出编辑份数----请求码**/
	public static final int EDIT_STOCK_COUNT_REQUEST_CODE = 201;
	/**股份编辑---跳--出编辑份数----结果码**/
	public static final int EDIT_STOCK_COUNT_RESULT_CODE = 202;
	/**股份编辑---跳--出编辑份数----结果码2**/
	public static final int EDIT_STOCK_COUNT_RESULT_CODE2 = 203;
	/**特別服務---跳--出選擇服務----请求码**/
	public static final int SPECIAL_SERVICE_REQUEST_CODE = 204;
	/**特別服務---跳--出選擇服務----结果码**/
	public static final int SPECIAL_SERVICE_RESULT_CODE = 205;
	/**交易服務---跳--出選擇服務----请求码**/
	public static final int DEAL_SERVICE_REQUEST_CODE = 206;
	/**交易服務---跳--出選擇服務----结果码**/
	public static final int DEAL_SERVICE_RESULT_CODE = 207;
	
	/** 聊天文本消息  */
	public static final int TXT = 1;
	/** 聊天位置消息 */
	public static final int LOCATION = 2;
	/** 聊天文件消息 */
	public static final int FILE = 3;
	/** 聊天图片消息 */
	public static final int IMAGE = 4;
    /** 聊天语音消息 */
	public static final int VOICE = 5;
	/** 聊天视频消息 */
	public static final int VIDEO = 6;
	/** 开启股份  */
	public static final String OPENED="1";
	/** 未開啟股份  */
	public static final String NOT_OPEN ="0";
	/**录音默认路径*/
	public static final String RECORD_DIR_STRING = SDCardUtils.getSDCardPath()+ "circle/record/";
	/**
	 * No separator is inserted here, so the result is a proper directory path only if the SD card
	 * path already ends with one.
	 */
	public static final String DOWNLOAD_DIR_STRING =SDCardUtils.getSDCardPath() + "circle/download/";
}
