/*
 * Holds request path constants, each starting with a slash, in the form InvokeRongcloud.post
 * appends to its configured server base address through its ctx argument.
 */
package com.jaldevel.common;

public class RongCloudCtx {
	/**短信验证码发送**/
	public static final String user_send_code = "/user/send_code";
	/**短信验证码验证**/
	public static final String user_verify_code = "/user/verify_code";
	/**检查手机号是否可以注册接口**/
	public static final String user_check_phone_available = "/user/check_phone_available";
	/**用户注册接口**/
	public static final String user_register = "/user/register";
    /**用户重置密码接口**/
	public static final String user_reset_password = "/user/reset_password";
	/**清理缓存**/
	public static final String clear_cache = "/my/clearCache";
	
}
