/*
 * Lets the user build one saved address from a province and a city picked in ActProviceAndCity and
 * a typed street, then send it to the server. The picker screens return their choice through
 * onActivityResult, which fills the provice and city fields and the matching labels. doSubmit
 * reads those fields and joins them with the street into a single request that HttpTask runs.
 * HttpTask then reads the reply's XML code, and on success it sets RESULT_OK and closes the screen
 * so the caller can reload its list.
 */
package com.company.ydxty.ui.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.AddressType;
import com.company.ydxty.enums.RequestCode;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.AddressAddReq;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.ui.widget.EditTextWithDel;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ActAddressAdd extends BaseActivity {

	/**
	 * Picked province name; set only in onActivityResult, and doCity and doSubmit treat empty as
	 * not chosen.
	 */
	private String provice;
	/**
	 * Picked city name; cleared whenever a different province comes back.
	 */
	private String city;

	private TextView tvProvice;
	private TextView tvCity;
	private EditTextWithDel editStreet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_address_add);
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		super.setTopLabel("添加常用地址");

		tvProvice = (TextView) this.findViewById(R.id.tv_provice);
		tvCity = (TextView) this.findViewById(R.id.tv_city);
		editStreet = (EditTextWithDel) this.findViewById(R.id.edit_street);
	}

	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}

	@Override
	public void doClickRightBtn(View view) {
	}

	public void doProvice(View view) {
		// The intent action comes from AddressType, so the same picker activity serves both the
		// province and the city choice.
		Intent intent = new Intent(AddressType.provice.getPlace(), null, this, ActProviceAndCity.class);
		this.startActivityForResult(intent, RequestCode.requestprovice.getCode());
	}

	public void doCity(View view) {
		if(TextUtils.isEmpty(provice)){
			this.makeText("请选择省份");
		}else{
			Intent intent = new Intent(AddressType.city.getPlace(), null, this, ActProviceAndCity.class);
			// The picker receives the province from the label, which onActivityResult always sets
			// together with the field.
			intent.putExtra("provice", tvProvice.getText().toString());
			this.startActivityForResult(intent, RequestCode.requestcity.getCode());
		}
	}

	public void doSubmit(View view) {
		String street = editStreet.getText().toString();

		// Checks run in form order, so only the first missing part is reported.
		if(TextUtils.isEmpty(provice)){
			this.makeText("请选择省份");
		} else if(TextUtils.isEmpty(city)){
			this.makeText("请选择城市 ");
		} else if(TextUtils.isEmpty(street)) {
			this.makeText("请输入街道 ");
		}else{
			AddressAddReq req = new AddressAddReq();
			// Parts are joined with no separator: "A" + "B" + "12 Road" gives "AB12 Road".
			req.setAddress(provice + city + street);
			HttpTask task = new HttpTask();
			task.execute(req);
		}
	}

	private class HttpTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ActAddressAdd.this.showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq request) {
			return ContentProvider.getInstance(getApplicationContext()).addAddress((AddressAddReq) request);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			// The dialog is dismissed before any branch, so it closes on every outcome.
			ActAddressAdd.this.dismissLoadingDialog();

			// Transport failures are detected from the code already set on the response, before
			// any XML is read.
			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())) {
				ActAddressAdd.this.makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())) {
				ActAddressAdd.this.makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
				ActAddressAdd.this.makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) {
				ActAddressAdd.this.makeText("系统异常");
			} else {
				try {
					String xml = response.getXml();
					InputStream is = new ByteArrayInputStream(xml.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(is, "UTF-8");
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_TAG:
							if ("resp".equals(parser.getName())) {
							} else if ("code".equals(parser.getName())) {
								// The element's first attribute carries the value and overwrites
								// the transport code; next() then steps past the element's
								// following event.
								response.setCode(parser.getAttributeValue(0));
								parser.next();
							} else if ("desc".equals(parser.getName())) {
								response.setDesc(parser.getAttributeValue(0));
								parser.next();
							}
							break;
						}
						event = parser.next();
					}
					if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
						ActAddressAdd.this.makeText("保存成功");
						// RESULT_OK lets the calling list screen know that it should fetch its
						// addresses again.
						ActAddressAdd.this.setResult(RESULT_OK);
						finish();
					} else {
						ActAddressAdd.this.makeText(response.getDesc());
					}

				} catch (Exception e) {
					// On a parse failure a log line is written and a toast shown; the loading
					// dialog is already gone and the form stays open.
					LogUtil.loge(getClass(), "xml解析异常");
					ActAddressAdd.this.makeText("系统异常");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The picker returns its choice under the "text" extra; an empty or missing value
			// leaves the form unchanged.
			String text = data.getStringExtra("text");
			if (!TextUtils.isEmpty(text)) {
				if (requestCode == RequestCode.requestprovice.getCode()) {
					// Another province drops the city picked for the old one.
					if (!text.equals(provice)) {
						city = null;
						tvCity.setText("");
					}
					provice = text;
					tvProvice.setText(text);
				} else if (requestCode == RequestCode.requestcity.getCode()) {
					city = text;
					tvCity.setText(text);
				}
			}
		}
	}

}
