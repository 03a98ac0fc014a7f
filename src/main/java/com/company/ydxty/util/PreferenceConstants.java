/*
 * Holds shared string constants: a file name, plus keys for the user's account, password and name
 * and a first-install flag.
 */
package com.company.ydxty.util;

public class PreferenceConstants {

	// 文件名
	public final static String FILE_NAME = "app_info";

	// 用户的账号
	public final static String USER_ACCOUNT = "user_account";

	// 用户的密码
	public final static String USER_PASSWORD = "user_pwd";

	// 用户的名字
	public final static String USER_NAME = "user_name";

	/**
	 * app是否第一次安装的标识
	 */
	public static final String IS_FIRST_INSTALLED = "is_first_install";

}
