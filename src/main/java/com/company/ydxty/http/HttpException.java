/*
 * HttpCoreClient throws it with the status and the reason phrase; the single-argument constructor
 * keeps the default code.
 */
package com.company.ydxty.http;

/**
 * An HTTP answer outside 2xx. statusCode is -1 when there was no status.
 */
public class HttpException extends Exception {

	private int statusCode = -1;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(int statusCode, String msg) {
		super(msg);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
