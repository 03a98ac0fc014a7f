/*
 * Binds a device to the user. The device code is typed in or filled from a CaptureActivity scan,
 * and a relationship is picked from a grid backed by AdptRelationship. The bind button checks both
 * values and sends a DeviceBindReq through HttpTask, which parses the XML reply into a Device. On
 * a success code, a primary device leads on to ActUsedDesc, while a non-primary one ends the
 * screen with RESULT_OK. onActivityResult also finishes with RESULT_OK when that follow-up step
 * returns OK, passing success back to this screen's caller.
 */
package com.company.ydxty.ui.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestAction;
import com.company.ydxty.enums.RequestCode;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.DeviceBindReq;
import com.company.ydxty.model.Device;
import com.company.ydxty.ui.adapter.AdptRelationship;
import com.company.ydxty.ui.card.ActUsedDesc;
import com.company.ydxty.ui.widget.EditTextWithDel;
import com.company.ydxty.ui.widget.MyGridView;
import com.company.ydxty.util.LogUtil;
import com.company.ydxty.zxing.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ActBindDevice extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private EditTextWithDel etDeviceCode;

	/**
	 * Holds the selected grid item's text. It stays null until the user taps an item, and while
	 * null it blocks binding.
	 */
	private String relationship;
	/**
	 * Keeps the last tapped grid row so its check image can be hidden when another row is chosen;
	 * at most one row shows the mark at a time.
	 */
	private View lastClickItem;

	/**
	 * The scan result comes back through onActivityResult under the requestcapture code.
	 */
	public void doScanner(View view) {
		Intent intent = new Intent(this, CaptureActivity.class);
		this.startActivityForResult(intent,
				RequestCode.requestcapture.getCode());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.act_device_bound);
		super.setTopLabel("设备绑定");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		this.etDeviceCode = (EditTextWithDel) this.findViewById(R.id.tv_code);
		super.findViewById(R.id.btn_bound).setOnClickListener(this);

		MyGridView gridView = (MyGridView) this.findViewById(R.id.gridview);
		gridView.setAdapter(new AdptRelationship(this));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Hides the previous mark before showing the new one; tapping the same row again hides and
		// then reshows its mark, so it stays selected.
		if (null != lastClickItem) {
			lastClickItem.findViewById(R.id.imageview)
					.setVisibility(View.GONE);
		}
		lastClickItem = view;
		lastClickItem.findViewById(R.id.imageview)
				.setVisibility(View.VISIBLE);
		// The value sent to the server is the adapter item's toString(), so the adapter's item
		// type decides the relationship text.
		relationship = parent.getItemAtPosition(position).toString();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_bound) {
			// Both checks run before any request is sent; the first one that fails shows its
			// message and stops.
			String code = this.etDeviceCode.getText().toString();
			if (TextUtils.isEmpty(code)) {
				this.makeText("设备编码不能为空！");
				return;
			}

			if (TextUtils.isEmpty(relationship)) {
				this.makeText("请选择设备使用者与本人关系！");
				return;
			}

			DeviceBindReq req = new DeviceBindReq();
			req.setRelationship(relationship);
			req.setCode(code);
			HttpTask task = new HttpTask();
			task.execute(req);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.logd(this.getClass(), "resultCode = " + resultCode);
		// Only RESULT_OK is acted on, so a cancelled scan leaves the code field unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RequestCode.requestcapture.getCode()) {
				// The scanner returns its decoded text under "code", and it overwrites whatever
				// was typed.
				String code = data.getStringExtra("code");
				etDeviceCode.setText(code);
			}

			// Both of these result codes close this screen with RESULT_OK; requeststep is the code
			// used when ActUsedDesc is launched after a primary bind.
			if (requestCode == RequestCode.requestbinddevice.getCode()) {
				this.setResult(Activity.RESULT_OK);
				this.finish();
			}

			if (requestCode == RequestCode.requeststep.getCode()) {
				this.setResult(Activity.RESULT_OK);
				this.finish();
			}
		}
	}

	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}

	@Override
	public void doClickRightBtn(View view) {

	}

	private class HttpTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ActBindDevice.this.showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq request) {

			return ContentProvider.getInstance(getApplicationContext())
					.bindDevice((DeviceBindReq) request);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			// As in the other request tasks, the dialog is cleared first so that an early return
			// cannot leave it showing.
			ActBindDevice.this.dismissLoadingDialog();

			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())
					|| HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())
					|| HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
				ActBindDevice.this.makeText("网络不给力");
				return;
			}

			if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) {
				ActBindDevice.this.makeText("系统异常");
				return;
			}

			try {
				String xml = response.getXml();
				InputStream is = new ByteArrayInputStream(xml.getBytes());

				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "UTF-8");
				int event = parser.getEventType();
				// One Device is filled from the whole document, so if an element repeats, its last
				// value wins.
				Device device = new Device();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						if ("resp".equals(parser.getName())) {
						} else if ("code".equals(parser.getName())) {
							// Unlike the article list, code and desc are taken wherever they
							// appear in the reply.
							response.setCode(parser.getAttributeValue(0));
							parser.next();
						} else if ("desc".equals(parser.getName())) {
							response.setDesc(parser.getAttributeValue(0));
							parser.next();
						} else if ("patientId".equals(parser.getName())) {
							device.setPatientId(parser.getAttributeValue(0));
							parser.next();
						} else if ("relationShip".equals(parser.getName())) {
							device.setRelationShip(parser.getAttributeValue(0));
							parser.next();
						} else if ("isPrimary".equals(parser.getName())) {
							// isPrimary becomes true only when the attribute is exactly "1"; any
							// other value gives false.
							device.setPrimary("1".equals(parser
									.getAttributeValue(0)));
							parser.next();
						} else if ("pmobile".equals(parser.getName())) {
							device.setPmobile(parser.getAttributeValue(0));
							parser.next();
						} else if ("sn".equals(parser.getName())) {
							device.setSn(parser.getAttributeValue(0));
							parser.next();
						} else if ("deviceMobile".equals(parser.getName())) {
							device.setDeviceMobile(parser
									.getAttributeValue(0));
							parser.next();
						}
						break;
					default:
						break;
					}
					event = parser.next();
				}

				if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
					ActBindDevice.this.makeText("绑定成功！");
					// For a primary device, the user continues to ActUsedDesc with the patient id,
					// the relationship and the PATIENT_CARD_UPDATE action. Its OK result returns
					// here as requeststep.
					if (device.isPrimary()) {
						Intent intent = new Intent(ActBindDevice.this,
								ActUsedDesc.class);
						intent.putExtra("patientId", device.getPatientId());
						intent.putExtra("relationShip",
								device.getRelationShip());
						intent.setAction(RequestAction.PATIENT_CARD_UPDATE
								.name());
						ActBindDevice.this.startActivityForResult(intent,
								RequestCode.requeststep.getCode());
					} else {
						ActBindDevice.this.setResult(Activity.RESULT_OK);
						ActBindDevice.this.finish();
					}
				} else {
					ActBindDevice.this.makeText(response.getDesc());
				}
			} catch (Exception e) {
				LogUtil.loge(this.getClass(), "xml解析异常");
				ActBindDevice.this.makeText("系统异常");
			}
		}
	}
}
