/*
 * Adds one String content, stored as given with no length check, to BaseReq's fields.
 */
package com.company.ydxty.http.domain;

public class FeedBackReq extends BaseReq {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
