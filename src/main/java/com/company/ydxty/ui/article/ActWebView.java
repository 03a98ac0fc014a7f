/*
 * Activity that hosts one WebView: onCreate sets the title and loads the given URL with JavaScript
 * turned on. The back button closes the activity rather than stepping back through page history.
 */
package com.company.ydxty.ui.article;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;

/**
 * Shows the page at extra "url" under the title in extra "title".
 */
public class ActWebView extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_webview);
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		super.setTopLabel(getIntent().getStringExtra("title"));

		webView = (WebView) findViewById(R.id.webview);
		// Pages that rely on scripts don't run without this.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}

	@Override
	public void doClickRightBtn(View view) {
	}
}
