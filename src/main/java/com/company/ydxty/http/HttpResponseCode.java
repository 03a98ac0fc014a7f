/*
 * String result codes held in BaseRes. SYSTEM_EXCEPTION and the three HTTP_ codes are set by
 * HttpManager when a request fails before or during transport.
 */
package com.company.ydxty.http;

public class HttpResponseCode {

	/**
	 * 成功
	 */
	public static final String SUCCESS = "0000";

	/**
	 * 审核不通过
	 */
	public static final String NOT_REVIEW = "0002";

	/**
	 * 不完整的信息
	 */
	public static final String NOT_COMPLETE = "0003";

	/**
	 * 系统处理异常(export)
	 */
	public static final String SYSTEM_EXCEPTION = "900";

	/**
	 * http异常
	 */
	public static final String HTTP_EXCEPTION = "5906";

	/**
	 * 网络连接异常
	 */
	public static final String HTTP_SOKET_EXCEPTION = "5907";

	/**
	 * 网络通信超时
	 */
	public static final String HTTP_SOKET_TIMEOUT = "5908";

}
