/*
 * Holds the outcome of a call to the app server: a code, a message and a data map. success fixes
 * the code to "200", while error leaves data null.
 */
package com.jaldevel.common.vo;

import java.util.Map;

/**
 * 调用融云服务的返回结果, code "200" 表示成功
 */
public class RongCloudResult {

	private String code;

	private String message;

	private Map data;

	public static RongCloudResult success(String msg, Map data) {
		RongCloudResult result = new RongCloudResult();
		result.code = "200";
		result.message = msg;
		result.data = data;
		return result;
	}

	public static RongCloudResult error(String code, String msg) {
		RongCloudResult result = new RongCloudResult();
		result.code = code;
		result.message = msg;
		return result;
	}

	/**
	 * Compares text, so a null code, or any code other than exactly "200", counts as failure.
	 */
	public boolean isSuccess() {
		return "200".equals(code);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public Map getData() {
		return data;
	}
}
