/*
 * Shows a product description page in a WebView and offers a way to buy the device. onCreate asks
 * the server for product "1" through HttpTask, and on success handleResponse takes the page
 * address from the XML reply and loads it. doBuy starts the purchase screen; a successful purchase
 * also closes this screen and passes RESULT_OK back to whatever opened it.
 */
package com.company.ydxty.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.webkit.WebView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestCode;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.GetProductInfoReq;
import com.company.ydxty.ui.buy.ActBuyDevice;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLDecoder;

import org.xmlpull.v1.XmlPullParser;

public class ActProductIntroduce extends BaseActivity {
	private WebView webView;

	@Override
	public void doClickLeftBtn(View v) {
		finish();
	}
	
	@Override
	public void doClickRightBtn(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_product);

		super.setTopLabel("产品介绍");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);

		GetProductInfoReq req = new GetProductInfoReq();
		req.setProductId("1");
		HttpTask task = new HttpTask();
		task.execute(req);
	}

	public void doBuy(View v) {
		startActivityForResult(new Intent(this, ActBuyDevice.class), RequestCode.requestbuydevice.getCode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to this screen's own buy request ends it; a cancelled purchase
		// leaves the product page open.
		if (resultCode == RESULT_OK && requestCode == RequestCode.requestbuydevice.getCode()) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * doRequest casts its argument, so this task must be executed with a GetProductInfoReq.
	 * handleResponse dismisses the loading dialog shown in onPreExecute before it does anything
	 * else.
	 */
	private class HttpTask extends AsyncReqTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq req) {
			return ContentProvider.getInstance(getApplicationContext()).getProductInfo((GetProductInfoReq) req);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			dismissLoadingDialog();
			// Transport failures are checked before parsing. The three network codes share one
			// toast, a system exception gets another, and only the remaining codes reach the XML
			// parser.
			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) {
				makeText("系统异常");
			} else {
				try {
					// 判断返回状态
					String xmlResponse = response.getXml();
					// getBytes uses the platform default charset while the parser is told UTF-8;
					// on Android the default is UTF-8, so the two agree.
					InputStream inputStream = new ByteArrayInputStream(xmlResponse.getBytes());
					XmlPullParser pullParser = Xml.newPullParser();
					pullParser.setInput(inputStream, "UTF-8");
					int eventType = pullParser.getEventType();
					String productInfoUrl = "";
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							// Each element is read through its first attribute's value, and only
							// code, desc and productInfoUrl are kept. The parsed code replaces the
							// transport code checked above. A matched tag advances the parser here
							// and again at the loop's end, so the event right after it, such as an
							// empty element's end tag, is passed over.
							if ("code".equals(pullParser.getName())) {
								response.setCode(pullParser.getAttributeValue(0));
								eventType = pullParser.next();
							} else if ("desc".equals(pullParser.getName())) {
								response.setDesc(pullParser.getAttributeValue(0));
								eventType = pullParser.next();
							} else if ("productId".equals(pullParser.getName())) {
								pullParser.getAttributeValue(0);
								eventType = pullParser.next();
							} else if ("productName".equals(pullParser.getName())) {
								pullParser.getAttributeValue(0);
								eventType = pullParser.next();
							} else if ("unit".equals(pullParser.getName())) {
								pullParser.getAttributeValue(0);
								eventType = pullParser.next();
							} else if ("price".equals(pullParser.getName())) {
								pullParser.getAttributeValue(0);
								eventType = pullParser.next();
							} else if ("payType".equals(pullParser.getName())) {
								pullParser.getAttributeValue(0);
								eventType = pullParser.next();
							} else if ("productInfoUrl".equals(pullParser.getName())) {
								productInfoUrl = pullParser.getAttributeValue(0);
								eventType = pullParser.next();
							}
							break;
						}
						eventType = pullParser.next();
					}
					if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
						productInfoUrl = URLDecoder.decode(productInfoUrl, "UTF-8");
						webView.loadUrl(productInfoUrl);
					} else {
						makeText(response.getDesc());
					}
				} catch (Exception e) {
					LogUtil.loge(getClass(), "xml解析异常");
				}
			}
		}
	}
}
