/*
 * Shows one article in a web view: it reads the serialized Message passed under the "message"
 * extra and, when its content field is non-empty, loads that content as a path appended to
 * HttpConstants.ADDRESS. The left navigation button finishes the activity.
 */
package com.company.ydxty.ui.article;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpConstants;
import com.company.ydxty.model.Message;

public class ActArticleDetail extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.act_baodian_info);
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		super.setTopLabel("详情");

		// The caller must put a Message under "message"; ActArticleList.onItemClick does this for
		// any item whose content type is not "1".
		Message message = (Message) this.getIntent().getSerializableExtra(
				"message");

		// An empty content field leaves the web view blank instead of loading the bare server
		// root, ADDRESS + "/".
		if (!TextUtils.isEmpty(message.getMessageContent())) {
			WebView webView = (WebView) super.findViewById(R.id.webview);
			// The content is treated as a relative path, so a content value of "a/b.html" loads
			// ADDRESS + "/a/b.html".
			webView.loadUrl(HttpConstants.ADDRESS + "/"
					+ message.getMessageContent());
		}
	}

	@Override
	public void doClickLeftBtn(View view) {
		this.finish();
	}

	@Override
	public void doClickRightBtn(View view) {

	}
}
